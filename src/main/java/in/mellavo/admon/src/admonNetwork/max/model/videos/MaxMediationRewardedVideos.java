/*
 * Manages rewarded video ads through the AppLovin MAX SDK for the ad units held by the mediation's
 * rewarded ad model, keeping one MaxRewardedAd per ad unit id and loading, reloading, showing and
 * destroying them. init builds the ad objects and issues the first loads. checkAndLoad is the
 * common path that loads take, and it does its SDK work on the activity's UI thread. MaxAds is
 * registered as the listener of each ad object, and the on-methods here handle the ad callbacks:
 * they update the unit's cpm and loaded flag, send tracking events, and schedule retries or
 * reloads. All state is in static fields, so every instance, including the shared maxRVObj, works
 * on the same ad objects and playback state.
 */
package in.mellavo.admon.src.admonNetwork.max.model.videos;

import io.flutter.plugin.common.MethodCall;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.model.adTypeModel.RewardedAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitRv;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class MaxMediationRewardedVideos {
    /**
     * Shared instance. The state it works on is static, so a second instance would act on the same
     * maps and flags.
     */
    public static MaxMediationRewardedVideos maxRVObj = new MaxMediationRewardedVideos();
    /**
     * Ad objects keyed by ad unit id. An entry exists from initAdUnitHelper until deInitAdUnit
     * removes it, and the reload paths replace it in place.
     */
    private static final HashMap<String, MaxRewardedAd> maxRewardedVideos = new HashMap();
    /**
     * Per-name flag read by checkAndLoad: true makes it recreate the ad object before loading.
     * initAdUnitHelper writes false, and deInitAdUnit drops the entry.
     */
    private static final HashMap<String, Boolean> updateRewardedVideo = new HashMap();
    /**
     * Set by init. Until then checkAndLoad and updateAdUnit do nothing, and isAdUnitAvailable
     * reports false.
     */
    private static boolean isInitDone = false;
    private static boolean videoSeenCompletely = false;
    private static long videoStartedTime = 0L;
    /**
     * isAdPlaying and adUnitIdOfAdPlaying are set when a video starts and cleared when it is
     * hidden. The id stops deInitAdUnit from destroying the ad on screen, and an empty id means
     * nothing is playing.
     */
    private static boolean isAdPlaying = false;
    private static String adUnitIdOfAdPlaying = "";
    /**
     * Counts initAdUnit calls. It is reported by getTotalAdUnitsAllowed and is not lowered by
     * deInitAdUnit.
     */
    private static int maxRVAdUnitAllowedInASession = 0;
    /**
     * The floor value and switch come from setRewardedVideoPriceFloorCPM and only affect loads of
     * the unit named VIDEO_1.
     */
    private static String rvPriceFloorCPM = "";
    private static boolean rvPriceFloorSwitch = false;
    /**
     * Sampling counters for memory tracking on load, show and close. With -1 the first event of
     * each kind is tracked. After a tracked event the counter restarts at 1, and tracking happens
     * again once it exceeds the sampling rate. With a rate of 3, events 1, 5, 9 and so on are
     * tracked.
     */
    private static int memoryTrackingLoadCount = -1;
    private static int memoryTrackingViewCount = -1;
    private static int memoryTrackingCloseCount = -1;

    public MaxMediationRewardedVideos() {
    }

    /**
     * Creates or fetches the SDK ad object for the unit, attaches MaxAds as revenue, ad and review
     * listener, stores the object under the unit id and clears the unit's recreate flag. Units
     * with a null or empty id are skipped, so they get no ad object.
     */
    private void initAdUnitHelper(AdUnitRv adUnitRv) {
        if (adUnitRv.getAdUnitId() != null && !adUnitRv.getAdUnitId().isEmpty()) {
            MaxRewardedAd maxRewardedVideo = MaxRewardedAd.getInstance(adUnitRv.getAdUnitId(), Mediation.getInstance().getMActivity());
            maxRewardedVideo.setRevenueListener(MaxAds.getInstance());
            maxRewardedVideo.setListener(MaxAds.getInstance());
            maxRewardedVideo.setAdReviewListener(MaxAds.getInstance());
            maxRewardedVideos.put(adUnitRv.getAdUnitId(), maxRewardedVideo);
            updateRewardedVideo.put(adUnitRv.getName(), false);
        }
    }


    /**
     * Counts model units whose ad object exists but is not ready; for example, three units with
     * one loaded give 2. Units without an ad object are not counted.
     */
    public int checkVideosToLoadCount() {
        int i = 0;
        for (Map.Entry<String, AdUnitRv> stringAdUnitEntry : Mediation.getInstance().getRewardedAdModel().getNameToAdUnitMap(1).entrySet()) {
            AdUnitRv adUnit = stringAdUnitEntry.getValue();
            MaxRewardedAd maxRewardedVideo = maxRewardedVideos.get(adUnit.getAdUnitId());
            if (maxRewardedVideo != null && !maxRewardedVideo.isReady()) {
                i++;
            }
        }
        return i;
    }

    /**
     * Destroys the ad object and removes the unit from both maps and from the model, returning
     * true only when all of that was done. It returns false when no ad object exists, when a step
     * throws (the exception is logged), or when the unit is playing or loading.
     */
    public boolean deInitAdUnit(AdUnit adUnit) {
        if (!adUnitIdOfAdPlaying.equals(adUnit.getAdUnitId()) && !adUnit.getLoadInProgress()) {
            try {
                MaxRewardedAd maxRewardedAd = maxRewardedVideos.get(adUnit.getAdUnitId());
                if (maxRewardedAd != null) {
                    maxRewardedAd.destroy();
                    maxRewardedVideos.remove(adUnit.getAdUnitId());
                    updateRewardedVideo.remove(adUnit.getName());
                    Mediation.getInstance().getRewardedAdModel().deInitAdUnit(adUnit);
                    return true;
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }

            return false;
        } else {
            // the ad unit is either loading or showing, so it can't be destroyed now
            return false;
        }
    }

    /**
     * Number of ad objects held now. This can differ from the model's unit count when units had no
     * id or were destroyed.
     */
    public int getAdUnitsActive() {
        return maxRewardedVideos.size();
    }

    /**
     * Loads the matching units through load and reports true whether or not any request was made.
     */
    public boolean getBids(int psAdType, String requestSource) {
        load(psAdType, requestSource);
        return true;
    }

    public boolean getIsAdPlaying() {
        return isAdPlaying;
    }

    public boolean getRewardedVideoPriceFloorSwitch() {
        return rvPriceFloorSwitch;
    }

    public int getTotalAdUnitsAllowed() {
        return maxRVAdUnitAllowedInASession;
    }

    /**
     * Builds an ad object for each model unit and records its id-to-name mapping, then marks init
     * done. The ad objects must exist and isInitDone must be set before getBids; otherwise
     * checkAndLoad returns without loading anything.
     */
    public void init() {
        for (Map.Entry<String, AdUnitRv> stringAdUnitEntry : Mediation.getInstance().getRewardedAdModel().getNameToAdUnitMap(1).entrySet()) {
            AdUnitRv adUnit = stringAdUnitEntry.getValue();
            initAdUnitHelper(adUnit);
            Mediation.getInstance().getRewardedAdModel().updateAdUnitIdToNameMap(adUnit.getAdUnitId(), adUnit.getName());
        }

        isInitDone = true;
        Track.trackCounter("ad_tracking_max", "rewarded_video_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");
        MaxAds.getInstance().sendCustomAdUnitInitTracking("rewarded_video_init");

        try {
            // A NoSuchMethodError is swallowed so startup continues when the game-specific class
            // lacks this cleanup method.
            AdsGameSpecific.cleanGarbageBeforeAdLoad();
        } catch (NoSuchMethodError e) {
        }

        // psAdType 0 disables the type filter in load, so every unit is requested.
        getBids(0, "initial_request");
    }

    /**
     * Only registers the unit in the model and raises the allowed count. The ad object is created
     * later by init or updateAdUnit.
     */
    public void initAdUnit(AdUnitRv adUnitRv) {
        Mediation.getInstance().getRewardedAdModel().updateNameToAdUnitMap(adUnitRv.getName(), adUnitRv);
        ++maxRVAdUnitAllowedInASession;
    }

    /**
     * Reports ready only after init, and only when the name resolves to a unit whose ad object
     * exists and isReady is true. Exceptions are tracked and logged and count as not available.
     */
    public boolean isAdUnitAvailable(String adUnitName) {
        if (!isInitDone) {
            return false;
        } else {
            AdUnit adUnitRv = Mediation.getInstance().getRewardedAdModel().getAdUnitForName(adUnitName);
            if (adUnitRv == null) {
                return false;
            } else {
                try {
                    MaxRewardedAd maxRewardedVideo = maxRewardedVideos.get(adUnitRv.getAdUnitId());
                    return maxRewardedVideo == null ? false : maxRewardedVideo.isReady();
                } catch (Exception e) {
                    MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnitRv, "exception", "", "");
                    e.printStackTrace();
                    Analytics.logException(e);
                    return false;
                }
            }
        }
    }

    /**
     * Linear scan of the model's units. It returns true as soon as one has the given ad unit id,
     * and false when none does or the map is empty. mAdUnitId must not be null.
     */
    public boolean isAdUnitInUse(String mAdUnitId) {
        Iterator iterator = Mediation.getInstance().getRewardedAdModel().getNameToAdUnitMap(1).entrySet().iterator();

        Map.Entry entry;
        do {
            if (!iterator.hasNext())
                return false;

            entry = (Map.Entry) iterator.next();
        } while (!mAdUnitId.equals(((AdUnit) entry.getValue()).getAdUnitId()));

        return true;
    }

    /**
     * Calls checkAndLoad for each unit whose psAdType equals the requested one; 0 skips the
     * filter. The inner do-while skips units that don't match and returns once the iterator is
     * exhausted.
     */
    public void load(int psAdType, String requestSource) {
        Iterator iterator = Mediation.getInstance().getRewardedAdModel().getNameToAdUnitMap(1).entrySet().iterator();

        while (true) {
            AdUnitRv adUnit;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                Map.Entry entry = (Map.Entry) iterator.next();
                adUnit = (AdUnitRv) entry.getValue();
            } while (psAdType != 0 && adUnit.getPsAdType() != psAdType);

            checkAndLoad(adUnit, requestSource);
        }
    }

    public void onAdClicked(MaxAd maxAd) {
    }

    public void onAdCollapsed(MaxAd maxAd) {
    }


    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
    }

    /**
     * Samples memory tracking on shows only while the view switch is on. The counter still
     * advances while the switch is off, so after it is turned on the next show is tracked if the
     * count already exceeds the rate.
     */
    public void onAdDisplayed(MaxAd maxAd) {
        AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        if (Mediation.getInstance().getMemoryTrackingViewSwitch() && (memoryTrackingViewCount == -1 || memoryTrackingViewCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate())) {
            MaxAds.getInstance().trackMemoryForUser(adUnit, "show");
            memoryTrackingViewCount = 0;
        }
        memoryTrackingViewCount += 1;
    }

    public void onAdExpanded(MaxAd maxAd) {
        //do nothing
    }

    /**
     * Runs when the ad closes. It clears the playing state so the unit can be destroyed again,
     * frees the unit from its current use, and starts loading again.
     */
    public void onAdHidden(MaxAd maxAd) {

        AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }
        if (memoryTrackingCloseCount == -1 || memoryTrackingCloseCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            MaxAds.getInstance().trackMemoryForUser(adUnit, "close");
            memoryTrackingCloseCount = 0;
        }
        memoryTrackingCloseCount += 1;

        MaxMediationRewardedVideos.isAdPlaying = false;
        MaxMediationRewardedVideos.adUnitIdOfAdPlaying = "";
        adUnit.resetCurrentlyUsedAs();
        // With caching on, closing any unit other than VIDEO_1 can also force VIDEO_1 to reload;
        // see reLoadRewardedAd.
        if (Mediation.getInstance().getMediationRvHandler().isRvCachingEnabledForUser()) {
            reLoadRewardedAd(adUnit, "RELOAD_SWITCH");
        }
        // The closed unit itself is requested again through MaxAds, with request source view.
        MaxAds.getInstance().checkAndLoad(adUnit, "view");
        // When button fill is on and some ad is still available, the load status is reported as
        // true for this unit.
        if (Mediation.getInstance().isRVButtonFillEnabledForUser() && Mediation.getInstance().getMediationRvHandler().isAnyAdAvailable(false)) {
            Mediation.getInstance().updateAdUnitLoadStatus(true, adUnit);
        }
    }

    /**
     * Ignores failures for ids not used by the model. Otherwise it tracks the failure with the
     * first 50 characters of the error and a placement made of the unit id, an @ and the waterfall
     * name if there is one. It then clears cpm and the loaded flag and schedules a retry.
     */
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {

        AdUnit adUnit = Mediation.getInstance().getRewardedAdModel().getAdUnitForAdUnitId(adUnitId);
        if (!this.isAdUnitInUse(adUnitId)) {
            return;
        }

        String placement = adUnit.getAdUnitId() + "@";
        if (maxError.getWaterfall() != null) {
            placement += maxError.getWaterfall().getName();
        }

        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_fail", adUnit.getAdTimeToLoad() + "", maxError.toString().substring(0, 50), placement);
        String keyTrack = "ad_tracking_max-" + adUnit.getTrackP() + "-load_fail";
        Track.trackCounter("exception", "", maxError.toString(), keyTrack, "", "", "", "", "");

        adUnit.setCpm(0.0);
        adUnit.setLoaded(false);
        // exponential backoff, capped at 2^6 seconds
        long millisLoadInterval = (long) Math.min(6, adUnit.getRetryAttempt());
        millisLoadInterval = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, (double) millisLoadInterval));
        (new Handler()).postDelayed(new Runnable() {
            // Runs after the delay on the Looper of the thread that created the Handler. The
            // placement is rebuilt, and the retry goes through checkAndLoad, so it is dropped if
            // the unit is loading or already ready by then.
            public void run() {
                String placement = adUnit.getAdUnitId() + "@";
                if (maxError.getWaterfall() != null) {
                    placement += maxError.getWaterfall().getName();
                }
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "retry", adUnit.getRetryAttempt() + "", "", placement);
                MaxMediationRewardedVideos.this.checkAndLoad(adUnit, "retry_request");
            }
        }, millisLoadInterval);
    }

    /**
     * Handles a successful load. It samples memory tracking, stores cpm as revenue times 1000
     * (revenue 0.0025 gives cpm 2.5), marks the unit loaded and reports the ready state to
     * Mediation. If the SDK object is not ready despite the callback, the event is tracked as
     * load_s_fail instead of load.
     */
    public void onAdLoaded(MaxAd maxAd) {

        String adUnitId = maxAd.getAdUnitId();
        AdUnit adUnit = Mediation.getInstance().getRewardedAdModel().getAdUnitForAdUnitId(adUnitId);

        if (!this.isAdUnitInUse(adUnitId)) {
            return;
        }
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "w2e", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        if (memoryTrackingLoadCount == -1 || memoryTrackingLoadCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            MaxAds.getInstance().trackMemoryForUser(adUnit, "load");
            memoryTrackingLoadCount = 0;
        }
        memoryTrackingLoadCount += 1;
        adUnit.setCpm(maxAd.getRevenue() * 1000);
        adUnit.setLoaded(true);
        MaxRewardedAd mRewardedAd = maxRewardedVideos.get(adUnitId);
        if (mRewardedAd == null) {
            return;
        }

        boolean isAdObjReady = mRewardedAd.isReady();
        String taskName = "load";
        if (!isAdObjReady) {
            taskName = "load_s_fail";
        }

        Mediation.getInstance().updateAdUnitLoadStatus(isAdObjReady, adUnit);

        // Values are joined with @; for example, load time 1200, time since last load 30000 and
        // request count 2 give 1200@30000@2.
        String timeLoaded = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        String placement = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@";
        if (maxAd.getWaterfall() != null) {
            placement += maxAd.getWaterfall().getName();
        }
        String priceMeta = maxAd.getNetworkName() + "@";
        try {
            // Locale.US keeps a dot as the decimal separator, so revenue 0.0025 becomes 0.002500
            // and priceMeta reads network name, @, 0.002500.
            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", new Object[]{(maxAd.getRevenue())});
            String priceGenerated = formatter.toString();
            priceMeta += priceGenerated;
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, taskName, timeLoaded, priceMeta, placement);
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), placement);
    }

    /**
     * Tracks completion with the creative id, the network name and a placement made of the unit
     * id, network placement and waterfall name joined by @.
     */
    public void onRewardedVideoCompleted(MaxAd maxAd) {

        AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(maxAd.getAdUnitId());

        if (adUnit == null) {
            return;
        }
        String placement = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@";
        if (maxAd.getWaterfall() != null) {
            placement += maxAd.getWaterfall().getName();
        }
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "video_completed", maxAd.getAdReviewCreativeId(), maxAd.getNetworkName(), placement);
    }

    /**
     * Resets the completion flag and stamps the start time before the unit lookup, so both change
     * even for unknown ids. Only a known unit is marked as playing.
     */
    public void onRewardedVideoStarted(MaxAd maxAd) {
        videoSeenCompletely = false;
        videoStartedTime = MediationUtil.getCurrentTimestamp();

        AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if (adUnit == null) {
            return;
        }

        MaxMediationRewardedVideos.isAdPlaying = true;
        MaxMediationRewardedVideos.adUnitIdOfAdPlaying = adUnit.getAdUnitId();

    }

    /**
     * Marks the video as seen completely; onRewardedVideoStarted clears this for the next video.
     */
    public void onUserRewarded(final MaxAd maxAd, MaxReward maxReward) {

        videoSeenCompletely = true;
    }

    /**
     * Refreshes the unit named VIDEO_1 after another unit was used, but only when the price floor
     * switch is off and the reload switch is on. VIDEO_1 must have an ad object and no load in
     * progress. Then its cpm and loaded flag are cleared, the object is destroyed, a new one is
     * created and it is loaded with the given request source.
     */
    public void reLoadRewardedAd(AdUnit adUnit, String requestSource) {
        if (!getRewardedVideoPriceFloorSwitch() && Mediation.getInstance().getMediationRvHandler().getRewardedVideoReloadSwitch() && !adUnit.getName().equals("VIDEO_1")) {
            AdUnitRv adUnitRv = Mediation.getInstance().getRewardedAdModel().getAdUnitForName("VIDEO_1");
            if (adUnitRv != null) {
                MaxRewardedAd maxRewardedVideo = maxRewardedVideos.get(adUnitRv.getAdUnitId());
                if (maxRewardedVideo != null && !adUnitRv.getLoadInProgress()) {
                    adUnitRv.setCpm(0.0);
                    adUnitRv.setLoaded(false);
                    maxRewardedVideo.destroy();
                    initAdUnitHelper(adUnitRv);
                    checkAndLoad(adUnitRv, requestSource);
                }
            }
        }
    }

    /**
     * Same destroy, recreate and load sequence as reLoadRewardedAd, but for the given unit. Null
     * units, units already loading and units without an ad object are left alone, and the cast
     * needs the unit to be an AdUnitRv.
     */
    public void reload(AdUnit adUnit, String requestSource) {
        if (adUnit == null) {
            return;
        }

        if (adUnit.getLoadInProgress()) {
            return;
        }

        MaxRewardedAd maxRewardedVideo = maxRewardedVideos.get(adUnit.getAdUnitId());
        if (maxRewardedVideo != null) {
            adUnit.setCpm(0.0);
            adUnit.setLoaded(false);
            maxRewardedVideo.destroy();
            initAdUnitHelper((AdUnitRv) adUnit);
            checkAndLoad(adUnit, requestSource);
        }

    }

    public void setIsAdPlaying(boolean isAdPlaying) {
        MaxMediationRewardedVideos.isAdPlaying = isAdPlaying;
    }

    /**
     * The switch is on only when the argument equals the string 1; a missing argument turns it
     * off. The floor is stored as given and is applied on the next VIDEO_1 load.
     */
    public void setRewardedVideoPriceFloorCPM(MethodCall argumentSource) {
        rvPriceFloorSwitch = Objects.equals(argumentSource.argument("rewardedVideoCPMFloorSwitch"), "1");
        rvPriceFloorCPM = (String) argumentSource.argument("rewardedVideoCPMFloor");
    }

    /**
     * Returns true once a show has been posted to the UI thread, not when the ad is displayed. Cpm
     * and the loaded flag are cleared and view_request is tracked right away on the calling
     * thread. It returns false for unknown or disallowed units, for ads not ready (tracked as
     * view_error) and on exceptions.
     */
    public boolean showAd(String adUnitName) {
        AdUnitRv adUnit = Mediation.getInstance().getRewardedAdModel().getAdUnitForName(adUnitName);
        if (adUnit == null) {
            return false;
        }

        boolean isAllowed = MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(adUnit.getAdUnitId());
        if (!isAllowed) {
            return false;
        }
        try {
            if (isAdUnitAvailable(adUnitName)) {

                // The ad object is looked up again on the UI thread, because reload paths can
                // replace or remove it between the availability check and the posted run.
                Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                    try {
                        MaxRewardedAd mRewardedAd = maxRewardedVideos.get(adUnit.getAdUnitId());
                        if (mRewardedAd != null) {
                            mRewardedAd.showAd(adUnit.getName(), Mediation.getInstance().getMActivity());
                        } else {
                            try {
                                Track.trackCounter("ad_tracking_debug", MediationUtil.getAdTypeNameForGamePlacement(adUnit.getCurrentlyUsedAs()), "null_value_tracking", "", adUnit.getName(), "adObj_null", "", "", "");
                            } catch (Exception e) {
                                Analytics.logException(e);
                            }
                        }
                    } catch (Exception e) {
                        Analytics.logException(e);
                    }
                });
                Mediation.getInstance().getUnifiedTracking().viewRequest(adUnit);
                adUnit.setCpm(0.0);
                adUnit.setLoaded(false);
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_request", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
                return true;

            } else {
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_error", "", "" + PSUtil.isOnline(), adUnit.getAdUnitId());
                return false;
            }
        } catch (Exception e) {
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "exception", "", "");
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Does nothing before init. After init it creates the ad object and registers the unit in both
     * model maps, without loading it or changing the allowed count. The unit must be an AdUnitRv.
     */
    public void updateAdUnit(AdUnit au) {
        if (!isInitDone) {
            return;
        }

        AdUnitRv adUnit = (AdUnitRv) au;
        initAdUnitHelper(adUnit);
        RewardedAdModel rewardedAdModel = Mediation.getInstance().getRewardedAdModel();

        rewardedAdModel.updateAdUnitIdToNameMap(adUnit.getAdUnitId(), adUnit.getName());
        rewardedAdModel.updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }


    /**
     * Common load path. Checks on the calling thread drop the request before init, for units not
     * allowed by selective init, for units already loading and for units whose ad is ready. The
     * request itself runs on the UI thread, and exceptions thrown here are tracked with their
     * message and logged.
     */
    public void checkAndLoad(AdUnit unit, String requestSource) {
        AdUnit adUnit = unit;
        if (!isInitDone) {
            return;
        }
        boolean isAllowed = MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(adUnit.getAdUnitId());
        if (!isAllowed) {
            return;
        }
        if (adUnit.getLoadInProgress()) {
            return;
        }
        try {
            MaxRewardedAd maxRewardedVideo = maxRewardedVideos.get(adUnit.getAdUnitId());

            // an ad that is already loaded is not requested again
            if (maxRewardedVideo != null && maxRewardedVideo.isReady()) {
                return;
            }

            Mediation.getInstance().getMActivity().runOnUiThread(() -> {
                String name_ = adUnit.getName();
                HashMap<String, Boolean> hashMap = updateRewardedVideo;
                // A unit flagged true gets a fresh ad object first. The containsKey check avoids
                // unboxing a missing entry, which would throw.
                if (hashMap.containsKey(name_)) {
                    if (hashMap.get(name_)) {
                        initAdUnitHelper((AdUnitRv) adUnit);
                    }
                }

                MaxRewardedAd maxRewardedVideo1 = maxRewardedVideos.get(adUnit.getAdUnitId());
                // Units that never got an ad object, such as ones with an empty id, are dropped
                // here without tracking.
                if (maxRewardedVideo1 == null) {
                    return;
                }
                adUnit.setAdRequestTime();
                if (name_.equals("VIDEO_1")) {
                    // Only VIDEO_1 takes the price floor, and only when the switch is on and the
                    // floor is not empty. The SDK-wide setting then names this ad unit id under
                    // disable_b2b_ad_unit_ids, and the floor is passed as an extra parameter on
                    // the ad object.
                    if (MaxMediationRewardedVideos.rvPriceFloorSwitch && !rvPriceFloorCPM.isEmpty()) {
                        AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", maxRewardedVideo1.getAdUnitId());
                        maxRewardedVideo1.setExtraParameter("jC7Fp", rvPriceFloorCPM);
                    }
                }

                Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
                if (CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("w2e")) {
                    AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnit.getAdUnitId());
                }

                ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "w2e");

                // Units with psAdType 3 go through the Amazon bid path when Amazon rewarded ads
                // are enabled and their init is done. In every other case loadAd is called
                // directly.
                if (MaxAds.getInstance().maxMediationAPS.isAmazonRVAdsEnabled() && adUnit.getPsAdType() == 3 && MaxAds.getInstance().maxMediationAPS.getInitDone())
                    MaxAds.getInstance().maxMediationAPSRewardedVideos.getAmazonRewardedVideoBids(maxRewardedVideo1);
                else
                    maxRewardedVideo1.loadAd();

                // The in-progress flag is set after the request is issued. Until it is cleared, it
                // blocks later checkAndLoad, reload and deInitAdUnit calls for this unit.
                adUnit.updateDataBeforeRequest(requestSource);
                adUnit.setLoadInProgress(true);
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "request", "" + adUnit.getRequestCount(), "");
                Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, requestSource);
            });

        } catch (Exception e) {
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "exception", e.getMessage(), "");
            e.printStackTrace();
            Analytics.logException(e);
        }
    }
}

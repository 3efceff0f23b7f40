/*
 * Holds one MaxMediationMultipleBanners and uses the static single MaxMediationBanners.maxBNObj.
 * Every public call checks isMultipleBannerCachingOn at the time of the call to pick one of them;
 * the SDK callbacks, show, hide, price and status calls are plain forwards. checkAndInitAdUnits
 * should run first: it stamps the init time that sendTrackingOnFirstLoadSuccess reports and, on
 * the single stack, schedules the first load. A show asked for early is stored by
 * setBannerShowStatusAtStart and replayed once by checkAndRetryForBannerShowCall.
 */
package in.mellavo.admon.src.admonNetwork.max.model.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.model.banners.multipleAdUnit.MaxMediationMultipleBanners;
import in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit.MaxMediationBanners;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import org.json.JSONObject;

/**
 * Routes the MAX banner work to the stack that runs for the user: the cached banner_0, banner_1,
 * ... units of MaxMediationMultipleBanners when multiple banner caching is on, else the single
 * BANNER unit of MaxMediationBanners. It also keeps the banner state that belongs to neither
 * stack: a show request that came before the banner units existed, the first load after init and
 * the first successful load of the session.
 */
public class MaxMediationBannerHandler {
    private static MaxMediationBannerHandler maxMediationBannerHandler;

    private final MaxAds maxAds;
    private final MaxMediationMultipleBanners maxMediationMultipleBanners;
    /**
     * The game asked to show the banner before the banner units existed; the show is retried once
     * the first load request is sent.
     */
    private boolean bannerShowStatusAtStart = false;
    /**
     * True while the first load of the single banner is posted and not yet run. Other loads wait
     * for it, so the first request is not sent twice.
     */
    private boolean firstBannerLoadScheduled = false;
    /**
     * Set on the first tracked load and never cleared, so "banner_start" goes out at most once per
     * handler instance.
     */
    private boolean firstLoadSuccessTracked = false;
    /**
     * 0 means checkAndInitAdUnits has not run, and the first-load tracking then reports -1 instead
     * of a time gap.
     */
    private long bannerInitTime = 0;

    private MaxMediationBannerHandler(MaxAds maxAds) {
        this.maxAds = maxAds;
        // Fetched once here even when caching is off, so the object exists whichever stack the
        // flag picks at call time.
        this.maxMediationMultipleBanners = MaxMediationMultipleBanners.getMaxMediationMultipleBannersInstance(maxAds);
    }

    /**
     * Single instance; only the first caller's MaxAds is used.
     */
    public static MaxMediationBannerHandler getMaxMediationBannerHandler(MaxAds maxAds) {
        if (maxMediationBannerHandler == null) {
            maxMediationBannerHandler = new MaxMediationBannerHandler(maxAds);
        }
        return maxMediationBannerHandler;
    }

    public MaxMediationMultipleBanners getMaxMediationMultipleBanners() {
        return maxMediationMultipleBanners;
    }

    public boolean isMultipleBannerCachingOn() {
        // Asked of the multiple banner controller on every call; no value is kept here.
        return maxMediationMultipleBanners.isMultipleBannerCachingOn();
    }

    /*--------------------------------------INIT AND LOAD---------------------------------*/

    /**
     * The cached units are set up when their ids arrive (updateAdUnit). The single banner is set
     * up here, and its first load follows at once unless init already sent it.
     */
    public void checkAndInitAdUnits() {
        // Stamped before the branch, so both stacks measure their first-load time from this call.
        bannerInitTime = MediationUtil.getCurrentTimestamp();
        if (isMultipleBannerCachingOn()) {
            maxMediationMultipleBanners.init();
            // The cached stack returns here without sending any load request.
            return;
        }
        MaxMediationBanners.maxBNObj.init();
        if (!MaxMediationBanners.maxBNObj.doesFirstLoadRequestSent()) {
            // Set before the post, so between this call and the posted run
            // getFirstBannerLoadScheduled already reports the pending load.
            firstBannerLoadScheduled = true;
            // Posting to the main looper defers the load until the current main-thread work
            // finishes, instead of loading inside init.
            new Handler(Looper.getMainLooper()).post(() -> {
                firstBannerLoadScheduled = false;
                // Checked again inside the task because another path may have sent the first
                // request while it waited, and then no second "initial_request" is made.
                if (!MaxMediationBanners.maxBNObj.doesFirstLoadRequestSent()) {
                    MaxMediationBanners.maxBNObj.load("initial_request");
                }
            });
        }
    }

    public boolean getFirstBannerLoadScheduled() {
        return firstBannerLoadScheduled;
    }

    public void updateAdUnit(JSONObject adUnitObject) {
        maxMediationMultipleBanners.updateAdUnit(adUnitObject);
    }

    /*--------------------------------------SHOW AND HIDE---------------------------------*/

    public boolean showAd() {
        if (isMultipleBannerCachingOn()) {
            // Passes false as the second argument, where the start-up retry passes true.
            return maxMediationMultipleBanners.checkAndShowBanner(null, false);
        }
        return MaxMediationBanners.maxBNObj.showBanner();
    }

    public boolean hidePlacement() {
        // Clearing the pending start-up show means a hide that comes before the first load request
        // cancels the later retry.
        bannerShowStatusAtStart = false;
        if (isMultipleBannerCachingOn()) {
            return maxMediationMultipleBanners.hideBanner();
        }
        return MaxMediationBanners.maxBNObj.hideBanner();
    }

    public void setShouldShowBanner(boolean shouldShow) {
        // Both stacks get the value, whichever one is active now.
        maxMediationMultipleBanners.setShouldShowBanner(shouldShow);
        MaxMediationBanners.maxBNObj.setShouldShowBanner(shouldShow);
    }

    public void setBannerShowStatusAtStart(boolean showAtStart) {
        bannerShowStatusAtStart = showAtStart;
    }

    /**
     * Runs when the first banner load request is sent: a show that the game asked for before the
     * banner units existed is made now.
     */
    public void checkAndRetryForBannerShowCall() {
        if (!bannerShowStatusAtStart) {
            return;
        }
        // Cleared before the show, so the retry runs only once even if the show below throws.
        bannerShowStatusAtStart = false;
        try {
            if (isMultipleBannerCachingOn()) {
                maxMediationMultipleBanners.checkAndShowBanner(null, true);
            } else {
                MaxMediationBanners.maxBNObj.showBanner();
            }
            // The second label field is "true" or "false", read again after the show, telling
            // which stack made the retry.
            Track.trackCounter("ad_tracking_max", "banner", "banner_show_retry", Mediation.getInstance().getScreen(),
                    isMultipleBannerCachingOn() + "", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public void addBannerToFlutterView(Activity activity) {
        if (isMultipleBannerCachingOn()) {
            maxMediationMultipleBanners.addBannerToFlutterView(activity);
        } else {
            MaxMediationBanners.maxBNObj.addBannerToFlutterView(activity);
        }
    }

    public void showOrHideFlutterBanner(Activity activity, boolean showBanner) {
        if (isMultipleBannerCachingOn()) {
            maxMediationMultipleBanners.showOrHideFlutterBanner(activity, showBanner);
        } else {
            MaxMediationBanners.maxBNObj.showOrHideFlutterBanner(activity, showBanner);
        }
    }

    /*--------------------------------------PRICES---------------------------------*/

    /**
     * The single banner takes only a ceiling; the cached banners take ceiling and floor.
     */
    public void setBannerPriceCeilingCPM(String adUnitId, String cpmCeil, String cpmFloor, String avgCpm) {
        if (isMultipleBannerCachingOn()) {
            maxMediationMultipleBanners.handlePriceCeilingUpdates(cpmCeil, cpmFloor, avgCpm);
        } else {
            MaxMediationBanners.maxBNObj.setPriceCeilingCPM(adUnitId, cpmCeil, avgCpm);
        }
    }

    public void newCPMCeilAfterBannerImpressionReceived(String cpmCeil, String cpmFloor) {
        if (isMultipleBannerCachingOn()) {
            maxMediationMultipleBanners.newCPMCeilAfterBannerImpressionReceived(cpmCeil);
        } else {
            MaxMediationBanners.maxBNObj.newCPMCeilAfterBannerImpressionReceived(cpmCeil);
        }
    }

    /*--------------------------------------STATUS---------------------------------*/

    public boolean isAnyBannerAvailable() {
        if (isMultipleBannerCachingOn()) {
            return maxMediationMultipleBanners.isAnyBannerAvailable();
        }
        return MaxMediationBanners.maxBNObj.isAnyBannerAvailable();
    }

    public boolean isAnyBannerLoadInProgress() {
        if (isMultipleBannerCachingOn()) {
            return maxMediationMultipleBanners.isAnyBannerLoadInProgress();
        }
        return MaxMediationBanners.maxBNObj.isAnyBannerLoadInProgress();
    }

    public int getAdUnitsActive() {
        if (isMultipleBannerCachingOn()) {
            return maxMediationMultipleBanners.getAdUnitsActive();
        }
        return MaxMediationBanners.maxBNObj.getAdUnitsActive();
    }

    /**
     * The single stack is allowed its active units.
     */
    public int getTotalAdUnitsAllowedInSession() {
        if (isMultipleBannerCachingOn()) {
            return maxMediationMultipleBanners.getTotalAdUnitsAllowedInSession();
        }
        return MaxMediationBanners.maxBNObj.getAdUnitsActive();
    }

    public int getNumberOfLoadedAdUnits() {
        if (isMultipleBannerCachingOn()) {
            return maxMediationMultipleBanners.getNumberOfLoadedAdUnits();
        }
        // The single stack has one unit, so it counts 1 when a banner is available and 0
        // otherwise.
        return MaxMediationBanners.maxBNObj.isAnyBannerAvailable() ? 1 : 0;
    }

    public int getNumberOfAdUnitsInitialised() {
        if (isMultipleBannerCachingOn()) {
            return maxMediationMultipleBanners.getNumberOfAdUnitsInitialised();
        }
        // Like getTotalAdUnitsAllowedInSession, the single stack reports its active unit count
        // here.
        return MaxMediationBanners.maxBNObj.getAdUnitsActive();
    }

    /*--------------------------------------SDK CALLBACKS---------------------------------*/

    public void onAdLoaded(MaxAd ad) {
        // Callbacks go to the stack the flag picks when they arrive; this is the stack that sent
        // the request only while the flag is unchanged.
        if (isMultipleBannerCachingOn()) {
            maxMediationMultipleBanners.onLoaded(ad);
        } else {
            MaxMediationBanners.maxBNObj.onLoaded(ad);
        }
    }

    public void onAdLoadFailed(String adUnitId, MaxError error) {
        if (isMultipleBannerCachingOn()) {
            maxMediationMultipleBanners.onAdLoadFailed(adUnitId, error);
        } else {
            MaxMediationBanners.maxBNObj.onAdLoadFailed(adUnitId, error);
        }
    }

    public void onAdClicked(MaxAd ad) {
        if (isMultipleBannerCachingOn()) {
            maxMediationMultipleBanners.onAdClicked(ad);
        } else {
            MaxMediationBanners.maxBNObj.onAdClicked(ad);
        }
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (isMultipleBannerCachingOn()) {
            maxMediationMultipleBanners.onAdDisplayFailed(ad, error);
        } else {
            MaxMediationBanners.maxBNObj.onAdDisplayFailed(ad, error);
        }
    }

    /**
     * Tracked once per session: the first banner that loads, and the seconds since banner init.
     */
    public void sendTrackingOnFirstLoadSuccess(AdUnitBanner adUnitBanner) {
        // A null banner returns before the flag is set, so a later call with a real banner can
        // still send the event.
        if (firstLoadSuccessTracked || adUnitBanner == null) {
            return;
        }
        // Set before the try, so a failed send is logged and never retried.
        firstLoadSuccessTracked = true;
        try {
            // E.g. init stamped at 1000 and a load at 1004 gives "4"; if init never ran the value
            // is "-1".
            long timeSinceInit = bannerInitTime == 0 ? -1 : MediationUtil.getCurrentTimestamp() - bannerInitTime;
            // The label is the ad unit id and its request count joined by "@", e.g. "abc@2".
            maxAds.sendAdTrackingWithAdUnitId(adUnitBanner, "banner_start", timeSinceInit + "",
                    adUnitBanner.getNetworkServed(), adUnitBanner.getAdUnitId() + "@" + adUnitBanner.getRequestCount());
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}

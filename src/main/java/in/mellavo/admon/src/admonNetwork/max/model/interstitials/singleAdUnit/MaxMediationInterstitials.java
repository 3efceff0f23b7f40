/*
 * Manages interstitial ads from the AppLovin MAX SDK, with one MaxInterstitialAd per ad unit id
 * held in a static map and created in init or updateAdUnit. getBids, load and checkAndLoad start
 * loads: checkAndLoad raises a per-type in-progress counter, then calls loadAd on the UI thread.
 * onAdLoaded and onAdLoadFailed lower that counter, record readiness and CPM, and retry failed
 * loads with backoff. A ceiling and floor sent from Flutter go on the "INTERSTITIAL" object as an
 * extra parameter, and a load priced under the floor can cause a destroy-and-reload. All state is
 * static, so every instance shares it.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit;

import io.flutter.plugin.common.MethodCall;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MaxMediationInterstitials {

    /**
     * Keyed by ad unit id. initAdUnitHelper replaces any entry for the same id, so
     * reLoadInterstitialAd and the price-floor reload in onAdLoaded destroy the old object before
     * recreating it.
     */
    private final static HashMap<String, MaxInterstitialAd> maxInterstitials = new HashMap<>();
    /**
     * Keyed by ad unit name. A true value makes checkAndLoad rebuild the object before loading.
     * initAdUnitHelper always writes false, and removeAdUnitInititalData drops the entry.
     */
    private final static HashMap<String, Boolean> updateInterstitials = new HashMap<>();
    /**
     * Indexed directly by psAdType, so a psAdType outside 0..3 throws
     * ArrayIndexOutOfBoundsException. The sum of all slots is used when getBids is asked for type
     * 0.
     */
    private final static int[] loadInProgressCount = new int[4];
    /**
     * Shared instance. Every field is static, so any other instance would act on the same maps and
     * counters.
     */
    public static MaxMediationInterstitials maxITObj = new MaxMediationInterstitials();
    /**
     * Set only at the end of init. Until then, updateAdUnit returns without creating objects.
     */
    private static boolean isInitDone = false;

    /**
     * Set in onAdDisplayed and cleared in onAdHidden. deInitAdUnit uses adUnitIdOfAdPlaying to
     * refuse destroying the unit on screen.
     */
    private static boolean isAdPlaying = false;
    private static String adUnitIdOfAdPlaying = "";

    /**
     * Values last written to the SDK object by setCPMCeil. An empty floor makes onAdLoaded skip
     * the whole price-floor flow.
     */
    private static String currentCPMCeilSet = "";
    private static String currentCPMFloorSet = "";
    /**
     * Pending values kept when setCPMCeil could not apply them yet. checkAndLoad retries them
     * before each load, and a successful apply clears all three.
     */
    private static String adUnitIdToUse = "";
    private static String cpmCeilValueToSet = "";
    private static String cpmFloorValueToSet = "";
    /**
     * Read from Flutter and parsed with Integer.parseInt in onAdLoaded once a floor is set, so a
     * non-numeric or null value then throws.
     */
    private static String timeLimitForAdReload = "";
    private static String reloadCapPerImpression = "";

    /**
     * -1 means nothing has been sampled yet, so the first event is always tracked. With a sampling
     * rate of 5, events 1, 7, 13 and so on are tracked, because the count must exceed 5 before it
     * resets to 0 and then becomes 1.
     */
    private static int memoryTrackingLoadCount = -1;
    private static int memoryTrackingViewCount = -1;
    private static int memoryTrackingCloseCount = -1;

    /**
     * Resolves a name to its AdUnit through the model, then the unit's id to its object. Returns
     * null for an unknown name or on any exception, which is logged.
     */
    private MaxInterstitialAd getObjectForAdUnitName(String adUnitName) {
        try {
            InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
            AdUnit adUnit = interstitialAdModel.getAdUnitForName(adUnitName);
            if (adUnit == null) return null;
            return getObjectForAdUnitId(adUnit.getAdUnitId());
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return null;
    }

    private MaxInterstitialAd getObjectForAdUnitId(String adUnitId) {
        return maxInterstitials.get(adUnitId);
    }

    /**
     * Clears only the model data and the update flag. deInitAdUnit removes the SDK object from
     * maxInterstitials itself before calling this.
     */
    private void removeAdUnitInititalData(String adUnitName) {
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        interstitialAdModel.removeAdUnitData(adUnitName);
        updateInterstitials.remove(adUnitName);
    }

    /**
     * Sums every per-type slot. getBids uses this to block a type-0 request while any load of any
     * type is counted.
     */
    private int getTotalLoadInProgress() {
        int total = 0;
        for (int count : loadInProgressCount) {
            total += count;
        }
        return total;
    }

    /**
     * The cast throws ClassCastException for an AdUnit that is not an AdUnitIt. The unit gets a
     * fresh object, replacing any entry for its id, and both model maps are refreshed. Calls made
     * before init are ignored.
     */
    public void updateAdUnit(AdUnit adUnit) {
        if (!isInitDone) return;

        AdUnitIt defaultAdUnit = (AdUnitIt) adUnit;
        initAdUnitHelper(defaultAdUnit);

        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        interstitialAdModel.updateAdUnitIdToNameMap(adUnit.getAdUnitId(), adUnit.getName());
        interstitialAdModel.updateNameToAdUnitMap(adUnit.getName(), defaultAdUnit);

    }

    /**
     * Builds objects for every unit in the name map with key 1 and records each id-to-name
     * mapping. It then marks init done, sends tracking, and starts a first load of all types
     * through getBids(0). Units must already be registered with initAdUnit for this to cover them.
     */
    public void init() {

        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();

        Map<String, AdUnitIt> nameToAdUnitIdMap = interstitialAdModel.getNameToAdUnitMap(1);

        AdUnit adUnit;
        for (Map.Entry<String, AdUnitIt> entry : nameToAdUnitIdMap.entrySet()) {
            adUnit = entry.getValue();
            initAdUnitHelper(adUnit);
            interstitialAdModel.updateAdUnitIdToNameMap(adUnit.getAdUnitId(), adUnit.getName());
        }

        isInitDone = true;

        Track.trackCounter("ad_tracking_max", "interstitial_init", MediationConstants.AD_MEDIATION_MAX, "", "", "", "", "", "");
        MaxAds.getInstance().sendCustomAdUnitInitTracking("interstitial_init");
        getBids(0, "initial_request");
    }

    /**
     * Only registers the unit in the model. Its SDK object is created later, by init or
     * updateAdUnit.
     */
    public void initAdUnit(AdUnitIt adUnit) {
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        interstitialAdModel.updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    /***----------------------------------- private fn-----------------------------------**/
    private void initAdUnitHelper(AdUnit adUnit) {
        // Units with a null or empty id get no object, so their later lookups return null and
        // checkAndLoad undoes its count for them.
        if (adUnit.getAdUnitId() == null || adUnit.getAdUnitId().isEmpty()) return;
        // The MaxAds singleton is registered as the revenue, event and review listener on every
        // object, so each unit's callbacks reach the same receiver.
        MaxInterstitialAd maxInterstitialAd = new MaxInterstitialAd(adUnit.getAdUnitId(), Mediation.getInstance().getMActivity());
        maxInterstitialAd.setRevenueListener(MaxAds.getInstance());
        maxInterstitialAd.setListener(MaxAds.getInstance());
        maxInterstitialAd.setAdReviewListener(MaxAds.getInstance());

        maxInterstitials.put(adUnit.getAdUnitId(), maxInterstitialAd);
        // A freshly built object never needs a rebuild, so the flag is reset here.
        updateInterstitials.put(adUnit.getName(), false);
    }

    /**
     * Loads one unit unless its object is already ready. Otherwise it counts the load, then on the
     * UI thread rebuilds the object if flagged, applies a pending price ceiling and starts the
     * request. Exceptions thrown before the UI hop are logged and no load is counted.
     */
    public void checkAndLoad(AdUnit adUnit, String placement) {
        try {
            new StringBuilder().append("mediation log: max: interstitial: ").append(adUnit.getName()).append(": is loading ").append(adUnit.getAdUnitId());

            MaxInterstitialAd adObj = maxInterstitials.get(adUnit.getAdUnitId());
            // A ready object returns before the counter is raised, so no load callback needs to
            // balance it.
            if (adObj != null && adObj.isReady()) {
                new StringBuilder().append("mediation log: max: interstitial: ").append(adUnit.getName()).append(": not loading - playing or present: - ").append(getIsAdPlaying());
                return;
            }

            // Incremented before the UI-thread hop and decremented in onAdLoaded,
            // onAdLoadFailed, or when the unit has no object to load. While it is nonzero, load
            // and getBids refuse new requests for this
            // type.
            loadInProgressCount[adUnit.getPsAdType()]++;
            MaxAds.getInstance().sendDebugAdTrackingWithAdUnitId(adUnit, "" + loadInProgressCount[adUnit.getPsAdType()]);
            Mediation.getInstance().getMActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    String adUnitName = adUnit.getName();
                    // Rebuilding here replaces the object under the same id before it is read
                    // again below.
                    if (updateInterstitials.containsKey(adUnitName)) {
                        boolean isToUpdateAdUnit = updateInterstitials.get(adUnitName);
                        if (isToUpdateAdUnit) initAdUnitHelper(adUnit);
                    }

                    // apply a pending price ceiling
                    if (!cpmCeilValueToSet.isEmpty() && !cpmFloorValueToSet.isEmpty()) {
                        setCPMCeil("INTERSTITIAL", adUnitIdToUse, cpmCeilValueToSet, cpmFloorValueToSet);
                    }

                    // Read again because the rebuild above may have swapped the object.
                    MaxInterstitialAd adObj = maxInterstitials.get(adUnit.getAdUnitId());

                    // No load will be issued, so no callback will decrement. The increment is
                    // undone here to keep the type unblocked.
                    if (adObj == null) {
                        loadInProgressCount[adUnit.getPsAdType()]--;
                        return;
                    }

                    // sendTrackingPCFIT reports getAdTimeToLoad only when this request time is
                    // nonzero, so it must be set before the request goes out.
                    adUnit.setAdRequestTime();
                    Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();

                    // set b2b ad_unit_id
                    final boolean isCustomNetworkAdapterDisableSequentialLoadingForInternalFlowLogicEnabled = CustomAdapterController.getInstance().shouldDisableSequentialLoadingForInternalFlowLogic("interstitial");
                    // When the custom-adapter flag is on, this unit's id is written as the
                    // SDK-wide "disable_b2b_ad_unit_ids" extra parameter before loading.
                    if (isCustomNetworkAdapterDisableSequentialLoadingForInternalFlowLogicEnabled) {
                        AppLovinSdk.getInstance(Mediation.getInstance().getMActivity()).getSettings().setExtraParameter("disable_b2b_ad_unit_ids", adUnit.getAdUnitId());
                    }
                    ExternalCustomAdapterController.getInstance().processLoadAdEvent(adUnit.getAdUnitId(), "interstitial");

                    // For psAdType 1, when the video interstitial feature is enabled and its init
                    // is done, the object goes to getAmazonVideoInterstitialBids instead of a
                    // direct loadAd.
                    if ((MaxAds.getInstance().maxMediationAPS.isAmazonVIAdsEnabled()) && adUnit.getPsAdType() == 1 && MaxAds.getInstance().maxMediationAPS.getInitDone()) {
                        MaxAds.getInstance().maxMediationAPSVideoInterstitials.getAmazonVideoInterstitialBids(adObj);
                    } else {
                        adObj.loadAd();
                    }

                    // deInitAdUnit refuses to destroy a unit while this flag is true. The flag is
                    // not cleared anywhere in this class.
                    adUnit.setLoadInProgress(true);

                    new StringBuilder().append("mediation log: max: interstitial: ").append(adUnit.getName()).append(": request interstitial");
                    adUnit.updateDataBeforeRequest(placement);
                    MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "request", adUnit.getRequestCount() + "", "");
                    Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, placement);

                }
            });

        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Destroys a unit's object only when it is neither on screen nor loading. Returns true only if
     * an object existed and was destroyed. A unit with no object, a blocked unit or an exception
     * all return false.
     */
    public boolean deInitAdUnit(AdUnit adUnit) {
        if (!(adUnitIdOfAdPlaying.equals(adUnit.getAdUnitId())) && !(adUnit.getLoadInProgress())) {
            try {
                InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
                MaxInterstitialAd maxInterstitialAd = maxInterstitials.get(adUnit.getAdUnitId());
                if (maxInterstitialAd != null) {
                    maxInterstitialAd.destroy();
                    maxInterstitials.remove(adUnit.getAdUnitId());
                    removeAdUnitInititalData(adUnit.getName());
                    new StringBuilder().append("mediation log: max: cait: ").append("destroyed IT adUnit successfully ").append(adUnit.getName());
                    return true;
                }
            } catch (Exception e) {
                Analytics.logException(e);
            }
        } else {
            new StringBuilder().append("mediation log: max: cait: ").append("unable to destroy interstitial adUnit - either loading or showing ").append(adUnit.getName());
        }
        return false;
    }

    /**
     * Returns at once if this type's slot is busy. Otherwise it walks every unit in the name map
     * with key 1 and loads each one that matches. psAdType 0 matches units of every type, yet the
     * guard above checks only slot 0.
     */
    public void load(int psAdType, String placement) {
        if (loadInProgressCount[psAdType] > 0) {
            new StringBuilder().append("mediation log: max: interstitial: ").append("in load fn - load already in progress:").append(loadInProgressCount[psAdType]);
            return;
        }

        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        Map<String, AdUnitIt> adUnitMap = interstitialAdModel.getNameToAdUnitMap(1);
        for (Map.Entry<String, AdUnitIt> entry : adUnitMap.entrySet()) {
            AdUnit adUnit = entry.getValue();

            // check if psAdType matched
            if (psAdType != 0) {
                if (adUnit.getPsAdType() != psAdType) continue;
            }

            // skip ad units excluded by selective init
            if (!MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(adUnit.getAdUnitId()))
                continue;

            checkAndLoad(adUnit, placement);
        }
    }

    /**
     * For type 0, refuses while any slot is busy; for other types, only when that type's slot is
     * busy. With counts {0,1,0,0}, getBids(0) and getBids(1) return false and getBids(2) proceeds.
     * True means load ran, not that any unit was requested.
     */
    public boolean getBids(int psAdType, String placement) {
        // This local shadows the static array of the same name, which is why the next check
        // qualifies it with the class name.
        int loadInProgressCount = getTotalLoadInProgress();

        if (psAdType == 0 && loadInProgressCount > 0) {
            new StringBuilder().append("mediation log: max: interstitial: ").append("load already in progress:").append(loadInProgressCount);
            return false;
        }

        if (MaxMediationInterstitials.loadInProgressCount[psAdType] > 0) {
            new StringBuilder().append("mediation log: max: interstitial: ").append("load already in progress - for psAdType:").append(psAdType).append(" - ").append(MaxMediationInterstitials.loadInProgressCount[psAdType]);
            return false;
        }

        load(psAdType, placement);

        return true;
    }

    /**
     * Shows only a known unit that passes selective init and has a ready object. The show call is
     * posted to the UI thread while tracking and the CPM reset happen at once, so true means a
     * show was requested.
     */
    public boolean showAd(String adUnitName) {
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnit adUnit = interstitialAdModel.getAdUnitForName(adUnitName);

        if (adUnit == null) return false;

        // skip ad units excluded by selective init
        if (!MaxAds.getInstance().checkAndVerifyAdUnitBasedOnSelectiveInit(adUnit.getAdUnitId()))
            return false;

        if (isAdUnitAvailable(adUnitName)) {
            new StringBuilder().append("mediation log: max: interstitial: ").append(adUnitName).append(": is ready and is shown");
            MaxInterstitialAd adObj = getObjectForAdUnitName(adUnitName);

            if (adObj == null) {
                try {
                    Track.trackCounter("ad_tracking_debug", MediationUtil.getAdTypeNameForGamePlacement(adUnit.getCurrentlyUsedAs()), "null_value_tracking", "", adUnit.getName(), "adObj_null", "", "", "");
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                return false;
            }

            Mediation.getInstance().getMActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The unit name is passed as the placement, which the display callbacks later
                    // read as ad.getPlacement().
                    adObj.showAd(adUnitName, Mediation.getInstance().getMActivity());
                }

            });

            Mediation.getInstance().getUnifiedTracking().viewRequest(adUnit);
            // The loaded ad is being used up, so getCPMDataForAllAdUnits reports 0.0 for this unit
            // until the next onAdLoaded.
            adUnit.setCpm(0.0);

            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_request", "", PSUtil.isOnline() + "", adUnit.getAdUnitId());
            return true;
        } else {
            new StringBuilder().append("mediation log: max: interstitial: ").append(adUnitName).append(": is not ready and not shown");
            MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_error", "", PSUtil.isOnline() + "", adUnit.getAdUnitId());
            return false;
        }
    }

    /**
     * Runs only when both the caching-v1 flag and the reload switch are on. It acts only on the
     * unit named "INTERSTITIAL": destroy, track, rebuild and load with placement "RELOAD_SWITCH".
     * checkAndLoad counts this load even if other loads are in progress.
     */
    public void reLoadInterstitialAd() {
        if (!Mediation.getInstance().getMediationItHandler().isItCachingV1EnabledForUser()
                || !Mediation.getInstance().getMediationItHandler().getInterstitialReloadSwitch())
            return;
        //Reload ad & tracking
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnit adUnit = interstitialAdModel.getAdUnitForName("INTERSTITIAL");
        if (adUnit == null) return;

        MaxInterstitialAd adObj = maxInterstitials.get(adUnit.getAdUnitId());
        if (adObj == null) return;

        adUnit.setCpm(0.0);
        adObj.destroy();
        Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnit, "itCachingV1", "RELOAD_SWITCH", 1);
        initAdUnitHelper(adUnit);
        checkAndLoad(adUnit, "RELOAD_SWITCH");
    }

    /**
     * Handles a finished load: samples memory tracking, stores the CPM, balances the counter,
     * records readiness and sends load tracking. For the "INTERSTITIAL" unit with a floor set, it
     * may then discard the ad and reload.
     */
    public void onAdLoaded(MaxAd ad) {
        AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "loaded", "ad_unit_null", "", "", "", "");
            return;
        }

        //Memory tracking for user
        if (memoryTrackingLoadCount == -1 || memoryTrackingLoadCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            MaxAds.getInstance().trackMemoryForUser(adUnit, "load");
            memoryTrackingLoadCount = 0;
        }
        memoryTrackingLoadCount += 1;

        // Revenue is per impression, so multiplying by 1000 gives CPM: 0.0025 becomes 2.5.
        adUnit.setCpm(ad.getRevenue() * 1000.0);

        // Balances the increment from checkAndLoad. It happens before the object lookup, so the
        // count drops even when the object is gone.
        loadInProgressCount[adUnit.getPsAdType()]--;

        new StringBuilder().append("mediation log: max: interstitial: ").append(adUnit.getName()).append(": is loaded:").append(loadInProgressCount[adUnit.getPsAdType()]).append(" - ").append(adUnit.getAdUnitId()).append(": revenue:").append(ad.getRevenue());

        boolean isReady = false;
        String adEvent = "";
        MaxInterstitialAd adObj = maxInterstitials.get(adUnit.getAdUnitId());
        // An object already destroyed by deInitAdUnit ends handling here, after the decrement but
        // before readiness and tracking.
        if (adObj == null) return;

        // The SDK can report a load without the object being ready. That case is tracked as
        // "load_s_fail" and the unit is not marked loaded.
        isReady = adObj.isReady();
        if (isReady) {
            adUnit.setLoaded(true);
            adEvent = "load";
        } else {
            new StringBuilder().append("mediation log: max: interstitial: ").append(adUnit.getName()).append(": is loaded: fail").append(ad.getNetworkName()).append(" - ").append(adUnit.getAdUnitId());
            adEvent = "load_s_fail";
        }

        Mediation.getInstance().updateAdUnitLoadStatus(isReady, adUnit);

        // Format is id@networkPlacement@ followed by the waterfall name when there is one.
        String debugString = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) {
            debugString += ad.getWaterfall().getName();
        }
        String adStats = (adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount());
        String cpmData = (ad.getNetworkName() + "@");
        try {
            // Locale.US keeps a dot as the decimal mark, and six decimals keep small revenues
            // visible: 0.0025 becomes "0.002500".
            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", ad.getRevenue());
            cpmData += formatter.toString();
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, adEvent, adStats, cpmData, debugString);
        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), debugString);

        // The price-floor flow below applies only to the unit named "INTERSTITIAL".
        if (!adUnit.getName().equals("INTERSTITIAL")) return;

        // if price ceiling is not set then no need to tracking, validation, and load
        if (currentCPMFloorSet.isEmpty()) return;

        sendTrackingPCFIT(ad);
        // deal flow for max PCFIT config
        long timeToNextItAd = -1;
        boolean isValidTimeForLoad = true;
        double adCPM = ad.getRevenue() * 1000.0;
        long currentSystemTime = MediationUtil.getCurrentTimestamp();
        long itAdTimestamp = Mediation.getInstance().getMediationItHandler().getTimeToNextItAd();
        int reloadCounter = Mediation.getInstance().getMediationItHandler().getReloadCount();

        // timeToNextItAd stays -1 once the next interstitial time has passed, which makes
        // isValidTimeForLoad false, so no reload happens then.
        if (itAdTimestamp > currentSystemTime) timeToNextItAd = itAdTimestamp - MediationUtil.getCurrentTimestamp();
        if (timeToNextItAd > Integer.parseInt(timeLimitForAdReload)) isValidTimeForLoad = true;
        else isValidTimeForLoad = false;

        new StringBuilder().append("max pcfit: checking on load ").append(Double.parseDouble(currentCPMFloorSet)).append(" ").append(itAdTimestamp).append(" ").append(adCPM).append(" ").append(isValidTimeForLoad).append(" ").append(timeToNextItAd);

        // Reloads only for a nonzero CPM under the floor, with reloads left under the cap and
        // enough time before the next interstitial. With floor "3.0", cap "2", CPM 1.5 and reload
        // count 0, the ad is destroyed, the count becomes 1 and a new load starts. getBids returns
        // false if another load of this type is still counted.
        if (adCPM != 0.0 && reloadCounter < Integer.parseInt(reloadCapPerImpression) && adCPM < Double.parseDouble(currentCPMFloorSet) && isValidTimeForLoad) {
            adObj = maxInterstitials.get(adUnit.getAdUnitId());
            if (adObj != null) adObj.destroy();
            Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnit, "priceCeilingInterstitial", "IT_THRESHOLD_HIGHER", 1);
            Mediation.getInstance().getMediationItHandler().setReloadCount(reloadCounter + 1);
            initAdUnitHelper(adUnit);
            getBids(adUnit.getPsAdType(), "IT_THRESHOLD_HIGHER");
        }
    }

    /**
     * Balances the load counter, sends failure tracking, then schedules another checkAndLoad after
     * an exponential backoff. An unknown id is only tracked.
     */
    public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
        AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "interstitial", "fail", "ad_unit_null", "", "", "", "");
            return;
        }

        loadInProgressCount[adUnit.getPsAdType()]--;

        new StringBuilder().append("mediation log: max: interstitial: ").append(adUnit.getName()).append(": interstitial failed to load:").append(loadInProgressCount[adUnit.getPsAdType()]).append(" - ").append(errorCode);

        String debugString = adUnit.getAdUnitId() + "@";
        if (errorCode.getWaterfall() != null) {
            debugString += errorCode.getWaterfall().getName();
        }

        MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "load_fail", adUnit.getAdTimeToLoad() + "", errorCode.toString().substring(0, 50), debugString);

        String trackingString = "ad_tracking_max" + "-" + adUnit.getTrackP() + "-load_fail";
        Track.trackCounter("exception", "", errorCode.toString(), trackingString, "", "", "", "", "");

        // Delay is 2^min(6, retryAttempt) seconds: attempt 0 gives 1 s, attempt 3 gives 8 s, and
        // any attempt of 6 or more gives 64 s. retryAttempt is not changed in this class.
        long delayInMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, adUnit.getRetryAttempt())));
        new StringBuilder().append("mediation log: max: interstitial: ").append(adUnit.getName()).append(": load failure, retry after: ").append(delayInMillis).append(" ").append(adUnit.getRetryAttempt());

        // The no-argument Handler binds to the calling thread's Looper, so this callback must
        // arrive on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String debugString = adUnit.getAdUnitId() + "@";
                if (errorCode.getWaterfall() != null) {
                    debugString += errorCode.getWaterfall().getName();
                }
                MaxAds.getInstance().sendAdTrackingWithAdUnitId(adUnit, "retry", adUnit.getRetryAttempt() + "", "", debugString);
                // The retry goes straight to checkAndLoad, bypassing the getBids guard, and counts
                // a new load.
                checkAndLoad(adUnit, "retry_request");
            }
        }, delayInMillis);
    }

    /**
     * Marks the unit as on screen so deInitAdUnit will not destroy it, samples memory tracking,
     * and resets the reload count so the next impression gets a fresh reload cap.
     */
    public void onAdDisplayed(MaxAd ad) {
        new StringBuilder().append("mediation log: max: interstitial: ").append(ad.getPlacement()).append(": onAdDisplayed").append(", network ").append(ad.getNetworkName());

        AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) return;

        isAdPlaying = true;
        adUnitIdOfAdPlaying = adUnit.getAdUnitId();

        //Memory tracking for user
        if (Mediation.getInstance().getMemoryTrackingViewSwitch()) {
            if (memoryTrackingViewCount == -1 || memoryTrackingViewCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
                MaxAds.getInstance().trackMemoryForUser(adUnit, "view");
                memoryTrackingViewCount = 0;
            }
        }
        // This count advances even when the view switch is off, so sampling resumes mid-cycle when
        // the switch turns on.
        memoryTrackingViewCount += 1;

        Mediation.getInstance().getMediationItHandler().setReloadCount(0);
    }

    /**
     * Clears the playing state, samples memory tracking and resets the unit's current use. For
     * psAdType 3 with caching v1 on, it reloads through reLoadInterstitialAd, then asks MaxAds for
     * bids by unit name.
     */
    public void onAdHidden(MaxAd ad) {
        new StringBuilder().append("mediation log: max: interstitial: ").append(ad.getPlacement()).append(": onAdHidden");
        AdUnit adUnit = MaxAds.getInstance().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) return;

        isAdPlaying = false;
        adUnitIdOfAdPlaying = "";

        //Memory Tracking for user
        if (memoryTrackingCloseCount == -1 || memoryTrackingCloseCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()) {
            MaxAds.getInstance().trackMemoryForUser(adUnit, "close");
            memoryTrackingCloseCount = 0;
        }
        memoryTrackingCloseCount += 1;

        adUnit.resetCurrentlyUsedAs();
        if (Mediation.getInstance().getMediationItHandler().isItCachingV1EnabledForUser() && adUnit.getPsAdType() == 3)
            reLoadInterstitialAd();

        MaxAds.getInstance().getBids(adUnit.getName());
    }

    public void sendTrackingPCFIT(MaxAd ad) {
        AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) {
            return;
        }
        Formatter formatter;
        String validation = "0";
        // onAdLoaded calls this only after checking that the floor is non-empty, so parseDouble
        // has input. A CPM equal to the floor counts as valid.
        if ((ad.getRevenue() * 1000.0) >= Double.parseDouble(currentCPMFloorSet)) validation = "1";
        long currentSystemTime = MediationUtil.getCurrentTimestamp();
        long timeToNextItAd = Mediation.getInstance().getMediationItHandler().getTimeToNextItAd();
        long itAdTimestamp = -1;
        // Here itAdTimestamp holds the remaining time until the next interstitial, or -1 once that
        // time has passed.
        if (timeToNextItAd > currentSystemTime) itAdTimestamp = timeToNextItAd - currentSystemTime;
        String source_info = (ad.getNetworkName() + "@");
        try {
            formatter = new Formatter(Locale.US);
            if (!currentCPMCeilSet.isEmpty()) {
                formatter.format("%.2f", Double.parseDouble(currentCPMCeilSet));
                source_info += formatter + "_";
                formatter.close();
            }
            if (!currentCPMFloorSet.isEmpty()) {
                formatter = new Formatter(Locale.US);
                formatter.format("%.2f", Double.parseDouble(currentCPMFloorSet));
                source_info += formatter + "@";
                formatter.close();
            }
            formatter = new Formatter(Locale.US);
            formatter.format("%.2f", ad.getRevenue() * 1000.0);
            source_info += formatter + "@" + validation + "@" + itAdTimestamp;
            formatter.close();
        } catch (Exception e) {
            Analytics.logException(e);
        }

        // adStats is "load@" plus the current reload count. adTimes is showTime@loadTime, with 0
        // in place of either when its source time was never set.
        String adStats = ("load" + "@" + Mediation.getInstance().getMediationItHandler().getReloadCount());
        String adTimes = "";
        if (adUnit.getAdLoadTime() != 0) {
            adTimes += adUnit.getAdTimeToShow() + "@";
        } else {
            adTimes += "0@";
        }
        if (adUnit.getAdRequestTime() != 0) {
            adTimes += adUnit.getAdTimeToLoad();
        } else {
            adTimes += "0";
        }
        String debugString = adUnit.getAdUnitId() + "@" + ad.getNetworkPlacement() + "@";
        if (ad.getWaterfall() != null) {
            debugString += ad.getWaterfall().getName();
        }
        Track.trackCounter("ad_tracking_max", "price_floor_interstitial", adStats, Mediation.getInstance().getScreen(), adTimes, source_info, debugString, "", "");
    }

    /**
     * Reads six string arguments from the Flutter call, and each cast throws ClassCastException
     * for a non-string value. The two reload settings are stored at once; updateAdUnit is only
     * logged. The ceiling and floor go to the "INTERSTITIAL" unit.
     */
    public void setInterstitialPriceCeilingCPM(MethodCall argumentSource) {
        String adUnitId = (String) argumentSource.argument("interstitialAdUnit");
        String cpmCeil = (String) argumentSource.argument("interstitialCPMCeil");
        String cpmFloor = (String) argumentSource.argument("interstitialCPMFloor");
        String updateAdUnit = (String) argumentSource.argument("updateAdUnit");
        timeLimitForAdReload = (String) argumentSource.argument("timeLimitForAdReload");
        reloadCapPerImpression = (String) argumentSource.argument("reloadCapPerImpression");

        new StringBuilder().append("mediation log: max: PCFIT: setInterstitialPriceCeilingCPM ").append(adUnitId).append(" | ").append("ceil: ").append(cpmCeil).append(" | ").append("floor: ").append(cpmFloor).append(" | updateAdUnit: ").append(updateAdUnit).append(" | timeLimitForAdReload: ").append(timeLimitForAdReload);

        setCPMCeil("INTERSTITIAL", adUnitId, cpmCeil, cpmFloor);
    }

    /**
     * Returns without touching any state if any input is null or empty. Applies the values only
     * when the named unit's object has exactly this id; otherwise they are kept as pending for
     * checkAndLoad to retry.
     */
    private void setCPMCeil(String adUnitName, String adUnitId, String cpmCeil, String cpmFloor) {
        if (adUnitId == null || adUnitId.isEmpty() || cpmCeil == null
                || cpmCeil.isEmpty() || cpmFloor == null || cpmFloor.isEmpty()) return;
        MaxInterstitialAd adObj = getObjectForAdUnitName(adUnitName);
        if (adObj != null) {
            if (adObj.getAdUnitId().equals(adUnitId)) {
                String actualMessageToPrint = "mediation log: max: PCFIT: actual setInterstitialPriceCeilingCPM " + adUnitId + " " + cpmCeil;
                // The ceiling is written under this key exactly as given, so the SDK object
                // carries it on its next request.
                adObj.setExtraParameter("mCv4b", cpmCeil);
                currentCPMCeilSet = cpmCeil;
                currentCPMFloorSet = cpmFloor;

                // Clearing the pending values stops checkAndLoad from reapplying them before every
                // load.
                cpmCeilValueToSet = "";
                cpmFloorValueToSet = "";
                adUnitIdToUse = "";
            } else {
                cpmCeilValueToSet = cpmCeil;
                cpmFloorValueToSet = cpmFloor;
                adUnitIdToUse = adUnitId;
            }
        } else {
            cpmCeilValueToSet = cpmCeil;
            cpmFloorValueToSet = cpmFloor;
            adUnitIdToUse = adUnitId;
        }
    }


    public void onAdClicked(MaxAd ad) {
        /**Nothing to do currently**/
        new StringBuilder().append("mediation log: max: interstitial: ").append(ad.getPlacement()).append(": onAdClicked");
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        /**Nothing to do currently**/
        new StringBuilder().append("mediation log: max: interstitial: ").append(ad.getPlacement()).append(": onAdDisplayFailed");
    }

    /**
     * Counts units that have an SDK object, leaving out the "RV_BACKFILL" unit when it has one.
     */
    public int getAdUnitsActive() {
        int length = maxInterstitials.size();

        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnit rv = interstitialAdModel.getAdUnitForName("RV_BACKFILL");
        if (rv != null && maxInterstitials.containsKey(rv.getAdUnitId())) {
            length -= 1;
        }
        return length;
    }

    /***-----------------------------------get fn-----------------------------------**/
    public boolean getIsAdPlaying() {
        return isAdPlaying;
    }

    /***-----------------------------------set fn-----------------------------------**/
    public void setIsAdPlaying(boolean isAdPlaying1) {
        isAdPlaying = isAdPlaying1;
    }

    /***-----------------------------------is fn-----------------------------------**/
    public boolean isAdUnitAvailable(String adUnitName) {
        MaxInterstitialAd adObj = getObjectForAdUnitName(adUnitName);
        if (adObj != null) {
            return adObj.isReady();
        }
        return false;
    }

    /**
     * True once the "RV_BACKFILL" unit has an SDK object, whether or not an ad is loaded.
     */
    public boolean isRVBackfillActive() {
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnit adUnit = interstitialAdModel.getAdUnitForName("RV_BACKFILL");
        if (adUnit != null && maxInterstitials.containsKey(adUnit.getAdUnitId())) {
            return true;
        }
        return false;
    }

    public String getCPMDataForAllAdUnits() {
        String returnData = "";
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        double fsCPM = 0.0;
        double rvCPM = 0.0;
        if (interstitialAdModel.getAdUnitForName("INTERSTITIAL") != null)
            fsCPM = interstitialAdModel.getAdUnitForName("INTERSTITIAL").getCpm();
        if (interstitialAdModel.getAdUnitForName("RV_BACKFILL") != null)
            rvCPM = interstitialAdModel.getAdUnitForName("RV_BACKFILL").getCpm();

        returnData = fsCPM + "@" + rvCPM;
        return returnData;
    }

}

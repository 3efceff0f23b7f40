/*
 * Keeps one V2 and one V3 caching controller, both created at construction, and uses the static
 * MaxMediationInterstitials.maxITObj for the single stack. Each call reads the V3 and V2 flags
 * from MediationItHandler at that moment and forwards to the matching stack. Init, updateAdUnit
 * and the loads reach the same stack as the later show and SDK callbacks only while those flags
 * stay the same. A few getters always ask the V3 controller, and the RV settings come straight
 * from MediationItHandler.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnit.MaxMediationInterstitialsController;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnitV3.MaxMediationInterstitialsControllerV3;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit.MaxMediationInterstitials;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.controller.MediationItHandler;
import in.mellavo.common.Analytics;

import java.util.Map;

import org.json.JSONObject;

/**
 * Routes the MAX interstitial work to the stack that runs for the user: IT caching V3
 * (MaxMediationInterstitialsControllerV3), else IT caching V2 (MaxMediationInterstitialsController),
 * else the single INTERSTITIAL and RV_BACKFILL units of MaxMediationInterstitials. V3 wins when both
 * caching versions are on, as in MediationItHandler.
 */
public class MaxMediationInterstitialHandler {
    private static MaxMediationInterstitialHandler maxMediationInterstitialHandler;

    private final MaxAds maxAds;
    private final MaxMediationInterstitialsController maxMediationInterstitialsController;
    private final MaxMediationInterstitialsControllerV3 maxMediationInterstitialsControllerV3;

    private MaxMediationInterstitialHandler(MaxAds maxAds) {
        this.maxAds = maxAds;
        // Both controllers are fetched even when only one stack, or neither, runs, so the getters
        // that always use V3 have an object to ask.
        this.maxMediationInterstitialsController = MaxMediationInterstitialsController.getMaxMediationInterstitialsControllerInstance(maxAds);
        this.maxMediationInterstitialsControllerV3 = MaxMediationInterstitialsControllerV3.getMaxMediationInterstitialsControllerInstance(maxAds);
    }

    /**
     * Single instance; only the first caller's MaxAds is used.
     */
    public static MaxMediationInterstitialHandler getMaxMediationInterstitialHandler(MaxAds maxAds) {
        if (maxMediationInterstitialHandler == null) {
            maxMediationInterstitialHandler = new MaxMediationInterstitialHandler(maxAds);
        }
        return maxMediationInterstitialHandler;
    }

    public MaxMediationInterstitialsController getMaxMediationInterstitialsController() {
        return maxMediationInterstitialsController;
    }

    public MaxMediationInterstitialsControllerV3 getMaxMediationInterstitialsControllerV3() {
        return maxMediationInterstitialsControllerV3;
    }

    private MediationItHandler getMediationItHandler() {
        return Mediation.getInstance().getMediationItHandler();
    }

    /**
     * Read from MediationItHandler on every call and not kept here, so a flag change reroutes the
     * very next call.
     */
    private boolean isV3On() {
        return getMediationItHandler().isItCachingV3EnabledForUser();
    }

    private boolean isV2On() {
        // Checking V3 first makes the two exclusive: with both flags on, isV2On is false and every
        // chain below takes its V3 branch.
        return !isV3On() && getMediationItHandler().isItCachingV2EnabledForUser();
    }

    public boolean isCachingMultipleInterstitialsOn() {
        // False only when the single stack runs.
        return isV3On() || isV2On();
    }

    /*--------------------------------------INIT AND LOAD---------------------------------*/

    /**
     * The caching controllers set up their numbered units when the ad unit ids arrive
     * (updateAdUnit); the single stack sets up the model's units here.
     */
    public void init() {
        if (isV3On()) {
            maxMediationInterstitialsControllerV3.init();
        } else if (isV2On()) {
            maxMediationInterstitialsController.init();
        } else {
            MaxMediationInterstitials.maxITObj.init();
        }
    }

    /**
     * The single stack does nothing with ad unit updates here.
     */
    public void updateAdUnit(JSONObject adUnitObject) {
        if (isV3On()) {
            maxMediationInterstitialsControllerV3.updateAdUnit(adUnitObject);
        } else if (isV2On()) {
            maxMediationInterstitialsController.updateAdUnit(adUnitObject);
        }
    }

    public void checkAndLoad(AdUnit adUnit, String placement) {
        if (isV3On()) {
            // The caching stacks load by ad unit id with false as the second argument, so adUnit
            // must not be null on those paths; the single stack takes the whole AdUnit.
            maxMediationInterstitialsControllerV3.load(adUnit.getAdUnitId(), false, placement);
        } else if (isV2On()) {
            maxMediationInterstitialsController.load(adUnit.getAdUnitId(), false, placement);
        } else {
            MaxMediationInterstitials.maxITObj.checkAndLoad(adUnit, placement);
        }
    }

    /**
     * A new request after a show or a failure. The single stack requests every unit of the ad
     * type; the caching stacks request the given unit.
     */
    public boolean getBids(String adUnitId, int psAdType) {
        if (isV3On()) {
            // The placement is fixed to "view", and psAdType matters only to the single stack.
            return maxMediationInterstitialsControllerV3.load(adUnitId, false, "view");
        } else if (isV2On()) {
            return maxMediationInterstitialsController.load(adUnitId, false, "view");
        }
        return MaxMediationInterstitials.maxITObj.getBids(psAdType, "view");
    }

    /**
     * After a mid-puzzle ad closes, the stack does the reload it does after an interstitial
     * closes; the new request itself follows through getBids.
     */
    public void reloadAdUnits(AdUnit adUnit) {
        if (adUnit == null) {
            return;
        }
        try {
            if (isV3On()) {
                // V3 hands the reload to maxAds.checkAndReload instead of to its own controller.
                maxAds.checkAndReload();
            } else if (isV2On()) {
                // V2 skips the reload when the closed unit is its first interstitial.
                if (!adUnit.getName().equals(maxMediationInterstitialsController.getFirstInterstitialName())) {
                    maxMediationInterstitialsController.reLoadInterstitialAd();
                }
            } else if (getMediationItHandler().isItCachingV1EnabledForUser() && adUnit.getPsAdType() == 3) {
                MaxMediationInterstitials.maxITObj.reLoadInterstitialAd();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /*--------------------------------------SHOW AND STATUS---------------------------------*/

    public boolean showAd(String adUnitName) {
        if (isV3On()) {
            return maxMediationInterstitialsControllerV3.showAd(adUnitName);
        } else if (isV2On()) {
            return maxMediationInterstitialsController.showAd(adUnitName);
        }
        return MaxMediationInterstitials.maxITObj.showAd(adUnitName);
    }

    public boolean isAdUnitAvailable(AdUnit adUnit) {
        // null is answered before any flag is read.
        if (adUnit == null) {
            return false;
        }
        if (isV3On()) {
            return maxMediationInterstitialsControllerV3.isAdUnitAvailable(adUnit);
        } else if (isV2On()) {
            return maxMediationInterstitialsController.isAdUnitAvailable(adUnit);
        }
        // The single stack looks the unit up by its name.
        return MaxMediationInterstitials.maxITObj.isAdUnitAvailable(adUnit.getName());
    }

    public boolean isRvBackFillAdUnitAvailable() {
        if (isV3On()) {
            return maxMediationInterstitialsControllerV3.isRvBackFillAdUnitAvailable();
        } else if (isV2On()) {
            return maxMediationInterstitialsController.isRvBackFillAdUnitAvailable();
        }
        // The single stack checks the unit named "RV_BACKFILL".
        return MaxMediationInterstitials.maxITObj.isAdUnitAvailable("RV_BACKFILL");
    }

    /**
     * The interstitial (not RV backfill) units that can be shown, joined by separator. The single
     * stack names the model's MAX interstitial units.
     */
    public String getInitializedAdUnitNames(String separator) {
        if (isV3On()) {
            return maxMediationInterstitialsControllerV3.getInitializedAdUnitNames(separator);
        } else if (isV2On()) {
            return maxMediationInterstitialsController.getInitializedAdUnitNames(separator);
        }
        StringBuilder adUnitNames = new StringBuilder();
        // Walks the model's name-to-unit map for argument 1, skipping entries whose unit is null
        // or has psAdType 3.
        for (Map.Entry<String, AdUnitIt> entry : Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1).entrySet()) {
            AdUnit adUnit = entry.getValue();
            if (adUnit == null || adUnit.getPsAdType() == 3) {
                continue;
            }
            // The separator goes only between names: e.g. units IT_1, IT_2 and a psAdType 3 unit
            // with "," give "IT_1,IT_2", in the map's iteration order. With no units the result is
            // "".
            if (adUnitNames.length() > 0) {
                adUnitNames.append(separator);
            }
            adUnitNames.append(entry.getKey());
        }
        return adUnitNames.toString();
    }

    /**
     * The rewarded candidate list with the interstitial units that RV caching lets compete.
     */
    public String getInterstitialInclusionAdUnitNames(String adUnitNames) {
        // Always asks the V3 controller, whichever stack runs, and appends its string directly
        // with no separator added here.
        return adUnitNames + maxMediationInterstitialsControllerV3.getInterstitialInclusionAdUnitNames();
    }

    public int getNumberOfAdUnitsInitialised() {
        if (isV3On()) {
            return maxMediationInterstitialsControllerV3.getNumberOfAdUnitsInitialised();
        } else if (isV2On()) {
            return maxMediationInterstitialsController.getNumberOfAdUnitsInitialised();
        }
        // The single stack reports its active unit count as the initialised count.
        return MaxMediationInterstitials.maxITObj.getAdUnitsActive();
    }

    public String getCPMDataForAllAdUnits(MaxAd ad) {
        if (isV3On()) {
            // Only V3 receives the ad; the other stacks build their CPM data without it.
            return maxMediationInterstitialsControllerV3.getCPMDataForAllAdUnits(ad);
        } else if (isV2On()) {
            return maxMediationInterstitialsController.getCPMDataForAllAdUnits();
        }
        return MaxMediationInterstitials.maxITObj.getCPMDataForAllAdUnits();
    }

    /*--------------------------------------CACHING SETTINGS---------------------------------*/

    public boolean getRvSwitch() {
        // Read from MediationItHandler without checking which stack runs.
        return getMediationItHandler().getRvSwitchForItCachingV2OrV3();
    }

    public boolean getRvbSwitch() {
        return getMediationItHandler().getRvbSwitchForItCachingV2OrV3();
    }

    public double getRvMultiplierValue() {
        return getMediationItHandler().getRvMultiplierValue();
    }

    /**
     * Only IT caching V3 sets a dynamic floor.
     */
    public boolean getFloorSwitch() {
        // With V3 off the answer is false and the controller is not asked.
        return isV3On() && maxMediationInterstitialsControllerV3.getFloorSwitch();
    }

    public double getCpmFloor() {
        if (isV3On()) {
            return maxMediationInterstitialsControllerV3.getCpmFloor();
        } else if (isV2On()) {
            return maxMediationInterstitialsController.getCpmFloor();
        }
        // The single stack has no floor and returns 0.0.
        return 0.0;
    }

    public boolean shouldCompareCpmToAppendRv() {
        return isV3On() && maxMediationInterstitialsControllerV3.shouldCompareCpmToAppendRv();
    }

    public boolean getIsInterstitialReloadThresholdCalculated() {
        // The threshold and price-history getters always read the V3 controller, even while V2 or
        // the single stack runs.
        return maxMediationInterstitialsControllerV3.getIsInterstitialReloadThresholdCalculated();
    }

    public boolean getIsRewardedVideoReloadThresholdCalculated() {
        return maxMediationInterstitialsControllerV3.getIsRewardedVideoReloadThresholdCalculated();
    }

    public int getPriceHistImps() {
        return maxMediationInterstitialsControllerV3.getPriceHistImps();
    }

    /**
     * The three IT caching V3 runtime sets for the Dart side, which picks one and sends it back
     * through setITCachingV3Data. A missing set is left out.
     */
    public JSONObject loadAdmonITCachingV3Runtime() {
        JSONObject runtimes = new JSONObject();
        try {
            // Each pair maps the key sent to Dart to the runtime key that is read.
            String[][] sets = {
                    {"set_1", "admon_caching_inter_set1"},
                    {"set_2", "admon_caching_inter_set2"},
                    {"set_3", "admon_caching_inter_set3"}};
            for (String[] set : sets) {
                String runtime = Mediation.getInstance().gameSpecificAdmonCallback.getRuntimeData(set[1]);
                // A null runtime leaves its key out: e.g. with only set 2 missing, the object
                // holds "set_1" and "set_3".
                if (runtime != null) {
                    runtimes.put(set[0], runtime);
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, and the sets read before it are still returned.
            Analytics.logException(e);
        }
        return runtimes;
    }

    /*--------------------------------------SDK CALLBACKS---------------------------------*/

    public void onAdLoaded(MaxAd ad) {
        if (isV3On()) {
            maxMediationInterstitialsControllerV3.onAdLoaded(ad);
        } else if (isV2On()) {
            maxMediationInterstitialsController.onAdLoaded(ad);
        } else {
            MaxMediationInterstitials.maxITObj.onAdLoaded(ad);
        }
    }

    public void onAdLoadFailed(String adUnitId, MaxError error) {
        if (isV3On()) {
            maxMediationInterstitialsControllerV3.onAdLoadFailed(adUnitId, error);
        } else if (isV2On()) {
            maxMediationInterstitialsController.onAdLoadFailed(adUnitId, error);
        } else {
            MaxMediationInterstitials.maxITObj.onAdLoadFailed(adUnitId, error);
        }
    }

    public void onAdDisplayed(MaxAd ad) {
        if (isV3On()) {
            maxMediationInterstitialsControllerV3.onAdDisplayed(ad);
        } else if (isV2On()) {
            maxMediationInterstitialsController.onAdDisplayed(ad);
        } else {
            MaxMediationInterstitials.maxITObj.onAdDisplayed(ad);
        }
    }

    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (isV3On()) {
            maxMediationInterstitialsControllerV3.onAdDisplayFailed(ad, error);
        } else if (isV2On()) {
            maxMediationInterstitialsController.onAdDisplayFailed(ad, error);
        } else {
            MaxMediationInterstitials.maxITObj.onAdDisplayFailed(ad, error);
        }
    }

    /**
     * A hide goes to the stack the flags pick now; with the flags unchanged since the show, that
     * is the stack that showed the ad.
     */
    public void onAdHidden(MaxAd ad) {
        if (isV3On()) {
            maxMediationInterstitialsControllerV3.onAdHidden(ad);
        } else if (isV2On()) {
            maxMediationInterstitialsController.onAdHidden(ad);
        } else {
            MaxMediationInterstitials.maxITObj.onAdHidden(ad);
        }
    }

    public void onAdClicked(MaxAd ad) {
        if (isV3On()) {
            maxMediationInterstitialsControllerV3.onAdClicked(ad);
        } else if (isV2On()) {
            maxMediationInterstitialsController.onAdClicked(ad);
        } else {
            MaxMediationInterstitials.maxITObj.onAdClicked(ad);
        }
    }
}

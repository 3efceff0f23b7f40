/*
 * Manages a pool of AppLovin MAX interstitial ad units, plus an optional RV_BACKFILL unit, for the
 * shared mediation layer. Configuration comes from a Flutter MethodCall in setITCachingV3Data and
 * from a JSON ad-unit map in updateAdUnit. Units are registered in the shared InterstitialAdModel,
 * while their MaxInterstitialAd objects live in MaxMediationInterstitialModelV3, keyed by ad unit
 * id. The first unit is created and loaded right away; each later unit is created by
 * scheduleInterstitialAdUnitInitializer, one at a time, after a delay and a memory check. Every
 * load first recomputes a CPM ceiling and floor from recent impression prices, and the MAX
 * listener-style methods (onAdLoaded, onAdLoadFailed, onAdDisplayed, onAdHidden) update load
 * state, retry failures with backoff and send tracking. If updateAdUnit runs before
 * setITCachingV3Data, the default session allowance of 1 limits it to interstitial_0.
 */
package in.mellavo.admon.src.admonNetwork.max.model.interstitials.multipleAdUnitV3;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaxMediationInterstitialsControllerV3 {

    /**
     * Lazily created shared instance; once it exists, later getter calls return it and ignore
     * their MaxAds argument.
     */
    private static MaxMediationInterstitialsControllerV3 maxMediationInterstitialsControllerV3;

    /**
     * Owns the ad-unit-id to MaxInterstitialAd map and the floor switch; built with the same
     * MaxAds as this controller.
     */
    private final MaxMediationInterstitialModelV3 _maxMediationMultipleInterstitialsV3;

    /**
     * Full ad unit names decoded from the "reloadAdUnits" abbreviations; it is only filled while
     * empty, so later config calls neither replace nor duplicate it.
     */
    private final List<String> reloadAdUnits = new ArrayList<>();


    private final MaxAds _maxAds;


    /**
     * True from onAdDisplayed until onAdHidden or onAdDisplayFailed.
     */
    private boolean isAdPlaying = false;

    /**
     * Scheduling attempts since the last successful unit initialisation; it sets the scheduler
     * delay and returns to 0 after each success.
     */
    private int initRetryCount = 0;

    /**
     * Sampling counters for memory tracking on load, view and close; -1 means no event has been
     * seen yet, so the first event of each kind is always tracked.
     */
    private int memoryTrackingLoadCount = -1;

    private int memoryTrackingViewCount = -1;

    private int memoryTrackingCloseCount = -1;

    /**
     * Available-memory level at or below which a scheduled initialisation is deferred; -1 turns
     * the check off.
     */
    private int memoryThreshold = 0;

    /**
     * Units the scheduler may still initialise; set to the session total minus one because
     * updateAdUnit creates the first unit itself, and decremented on each scheduled success.
     */
    private int maxInterstitialAdUnitsAllowed = 0;

    private int reloadAdUnitCount = 0;

    /**
     * Reload CPM thresholds, either fixed values from config or, under the floor fix, an average
     * of recent CPM times reloadCpmThreshold.
     */
    private double reloadItCpmThreshold = 0.0;

    private double reloadRvCpmThreshold = 0.0;

    /**
     * Seconds between initialising one unit and scheduling the next; a negative value falls back
     * to 30.
     */
    private int timeToInitialize = 30;

    /**
     * Bucket label sent with requests; it comes from config, or from the computed bucket index
     * under the floor fix.
     */
    private String cpmCeilFloorBucket = "";

    /**
     * Ceiling and floor CPM as strings; an empty string means unset, and load then skips that
     * bound.
     */
    private String cpmCeil = "";

    private String cpmFloor = "";

    /**
     * Retry count before backoff, used whenever a per-bucket cap does not apply.
     */
    private int reloadCap = 0;

    /**
     * Bucket index seen at the last load failure; a change of bucket resets the unit's bucket
     * retry count.
     */
    private int reloadCapBucketIndex = -1;

    /**
     * Only the value 1 enables shouldCompareCpmToAppendRv.
     */
    private int rvMinFloorSwitch = 0;

    /**
     * Last computed average CPM; attached to every request as the user's average at request time.
     */
    private double avgCpm = 0.0;

    /**
     * Gates whether load applies ceiling and floor values to the ad object.
     */
    private boolean dynamicBidsInterstitialOn = false;

    /**
     * Maximum interstitial units for the session; it bounds the updateAdUnit loop and appears in
     * tracking.
     */
    private int totalAdUnitsAllowedInSession = 1;

    private StringBuilder dynamicBidTrackingData = new StringBuilder("@@@@");

    /**
     * Ascending loaded-unit thresholds; an index into this list also indexes the two multiplier
     * lists and bucketReloadCap.
     */
    private List<Integer> adLoadedBuckets = new ArrayList<>();

    /**
     * For each bucket, a list whose first two entries are the multipliers for the two ceiling (or
     * floor) formulas.
     */
    private List<List<Double>> bucketCeilMultiplier = new ArrayList<>();

    private List<List<Double>> bucketFloorMultiplier = new ArrayList<>();

    /**
     * Per-bucket reload cap that replaces reloadCap under the floor fix.
     */
    private List<Integer> bucketReloadCap = new ArrayList<>();

    /**
     * Factor applied to the average recent CPM to get the reload thresholds under the floor fix.
     */
    private double reloadCpmThreshold = 0.0;

    /**
     * How many recent impressions the CPM history is read for.
     */
    private int priceHistImps = 25;

    /**
     * Fewer stored CPMs than this leaves dynamic bids and reload thresholds unchanged.
     */
    private final int minImpressionsForDynamicBids = 5;

    /**
     * Set only when the "ffs" config parses into at least six parts; it switches bidding, reload
     * caps and thresholds to the bucketed model.
     */
    private boolean floorFixSwitch = false;

    /**
     * Turned on by the mere presence of the "dfs" key.
     */
    private boolean destroyAndReloadFixSwitch = false;

    /**
     * Set once the multipleInterstitialsData argument is non-empty; updateDynamicBidsData requires
     * it.
     */
    private boolean cachingMultipleInterstitialOn = false;

    /**
     * Tell callers whether the interstitial and rewarded reload thresholds hold a value, from
     * config or computed.
     */
    private boolean isInterstitialReloadThresholdCalculated = false;

    private boolean isRewardedVideoReloadThresholdCalculated = false;

    public MaxMediationInterstitialsControllerV3(MaxAds maxAds) {

        _maxMediationMultipleInterstitialsV3 = new MaxMediationInterstitialModelV3(maxAds);

        _maxAds = maxAds;
    }

    /**
     * Lazily creates the shared instance on first use.
     */
    public static MaxMediationInterstitialsControllerV3 getMaxMediationInterstitialsControllerInstance(MaxAds maxAds){
        if(maxMediationInterstitialsControllerV3 == null){
            maxMediationInterstitialsControllerV3 = new MaxMediationInterstitialsControllerV3(maxAds);
        }
        return maxMediationInterstitialsControllerV3;
    }
    public void init(){
    }


    // index of the last bucket whose threshold is not above the number of loaded ad units, -1 if none
    private int getAdLoadBucket(){
        // Example: with buckets [0, 2, 4] and 3 loaded units the loop accepts indices 0 and 1,
        // stops at 4 > 3, and returns 1. With no loaded units and a first threshold of 1, it
        // returns -1.
        int numberOfAdUnitsLoaded = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits();
        int index = -1;
        for(int i = 0; i < adLoadedBuckets.size() && adLoadedBuckets.get(i) <= numberOfAdUnitsLoaded; i++)
            index = i;
        return index;
    }
    public int getPriceHistImps() {
        return priceHistImps;
    }

    /**
     * Under both floor switches, the cap comes from the current bucket when that bucket has an
     * entry; otherwise the config reloadCap is used. Example: caps [2, 1] at bucket 1 give 1.
     */
    private int getReloadCap(){
        if(_maxMediationMultipleInterstitialsV3.getFloorSwitch() && floorFixSwitch){
            int index = getAdLoadBucket();
            if(index != -1 && bucketReloadCap.size() > index)
                return bucketReloadCap.get(index);
        }
        return reloadCap;
    }

    /**
     * Thresholds are recomputed only under the floor fix; without it they keep the fixed config
     * values from setITCachingV3Data.
     */
    public void updateReloadThreshold(){
        if(!floorFixSwitch)
            return;
        updateReloadItCpmThreshold();
        updateReloadRvCpmThreshold();
    }

    /**
     * Average of the last priceHistImps interstitial CPMs times reloadCpmThreshold; for example,
     * an average of 2.0 and a factor of 0.5 give 1.0. With fewer than five prices, the old value
     * and flag stay as they are.
     */
    private void updateReloadItCpmThreshold(){

        List<Double> storedCPM = Mediation.getInstance().getFeatureController().getHistoricDataNative().getAdTypeCpmLastNImps("INTERSTITIAL", priceHistImps);
        if(storedCPM.size() < minImpressionsForDynamicBids){
            return;
        }
        double averageCPM = storedCPM.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        reloadItCpmThreshold = averageCPM * reloadCpmThreshold;
        isInterstitialReloadThresholdCalculated = true;
    }

    /**
     * Same calculation as the interstitial threshold, but over the rewarded CPM history.
     */
    private void updateReloadRvCpmThreshold(){

        List<Double> storedCPM = Mediation.getInstance().getFeatureController().getHistoricDataNative().getAdTypeCpmLastNImps("REWARDED", priceHistImps);
        if(storedCPM.size() < minImpressionsForDynamicBids){
            return;
        }
        double averageCPM = storedCPM.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        reloadRvCpmThreshold = averageCPM * reloadCpmThreshold;
        isRewardedVideoReloadThresholdCalculated = true;
    }

    /**
     * Registers the unit in both model maps. With createAdObjs it also builds the ad object, loads
     * it, and can chain the scheduler. Without it, a null object is stored, which is how
     * getAdUnitWithNullAdObj later finds units that still need creating.
     */
    public void initialiseAdUnit(Activity activity, String adUnitName, String adUnitId, boolean createAdObjs, boolean scheduleNextAdUnit){

        AdUnitIt adUnitIt = createInterstitialAdUnit(adUnitName, adUnitId);

        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        interstitialAdModel.updateNameToAdUnitMap(adUnitName, adUnitIt);
        interstitialAdModel.updateAdUnitIdToNameMap(adUnitId, adUnitName);
        "mediation log: max: multiple interstitials V3: init logic: initialiseAdUnit: ".concat(adUnitIt.getJSONObject().toString());

        if(createAdObjs){
            MaxInterstitialAd maxInterstitialAd = createInterstitialAdObj(activity, adUnitId);
            _maxMediationMultipleInterstitialsV3.updateAdUnitIdToAdObjMap(adUnitId, maxInterstitialAd);
            load(adUnitId, false, "initial_request");
            if(scheduleNextAdUnit){
                // Example: tti 15 gives a 15000 ms delay before the next unit is scheduled, and a
                // negative tti gives 30000 ms.
                long delay = TimeUnit.SECONDS.toMillis(timeToInitialize < 0 ? 30 : timeToInitialize);
                new Handler().postDelayed(()-> scheduleInterstitialAdUnitInitializer(activity), delay);
            }
        } else {
           // A null entry marks the unit as known but not yet created;
           // getNumberOfAdUnitsInitialised does not count it.
           _maxMediationMultipleInterstitialsV3.updateAdUnitIdToAdObjMap(adUnitId, null);
        }
    }

    /**
     * Sends two events with the same A/B, bid and unit payloads, load_fail and retry, all fields
     * "@"-joined. The retry payload leads with the current reload cap.
     */
    private void sendLoadFailTracking(AdUnit adUnit, String maxError){

        // Under the floor fix this reports the live bucket index, otherwise the bucket label from
        // config.
        String cpmAbBucket = floorFixSwitch ? String.valueOf(getAdLoadBucket()) : cpmCeilFloorBucket;
        String abTestData = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits() + "@"
                + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable() + "@" + totalAdUnitsAllowedInSession;
        String adLoadData = (MediationUtil.getCurrentTimestamp() - adUnit.getAdRequestTime()) + "@"
                + adUnit.getRetryAttempt() + "@" + adUnit.getRequestCount();
        // The ceiling flag is true unless the ceiling is "0.0" or "1000.0"; the floor flag is true
        // only for a non-"0.0" floor while the floor switch is on.
        String bidData = adUnit.getCpmCeil() + "@"
                + (!adUnit.getCpmCeil().equals("1000.0") && !adUnit.getCpmCeil().equals("0.0")) + "@"
                + adUnit.getCpmFloor() + "@"
                + (!adUnit.getCpmFloor().equals("0.0") && _maxMediationMultipleInterstitialsV3.getFloorSwitch()) + "@"
                + adUnit.getRequestAdLoadBucket() + "@" + cpmAbBucket + "@" + adUnit.getDynamicBidTrackingDataForIT();
        String adUnitData = adUnit.getAdUnitId() + "@" + adUnit.getName()
                + "@" + getHighestAdjustedCpmKeyValue();

        _maxAds.sendAdTracking("multiple_interstitials", "load_fail", abTestData, adLoadData, bidData, adUnitData);
        adLoadData = getReloadCap() + "@" + adUnit.getRetryAttempt() + "@" +(MediationUtil.getCurrentTimestamp() - adUnit.getAdRequestTime()) + "@" + adUnit.getRequestCount();
        _maxAds.sendAdTracking("multiple_interstitials", "retry", abTestData, adLoadData, bidData, adUnitData);
    }

    private void updateCpmCeil(List<Double> storedCPM, int baseMargin){

        List<Double> bucketCeilMultipliers = bucketCeilMultiplier.get(baseMargin);
        // With fewer than two multipliers the method returns before resetting the tracking data,
        // so cpmCeil and the old tracking string are kept.
        if(bucketCeilMultipliers.size() < 2){
            return;
        }
        double averageCPM = storedCPM.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        // Restarts the tracking string with the average; updateFloorCeil appends to it, so it must
        // run after this method.
        dynamicBidTrackingData.setLength(0);
        dynamicBidTrackingData.append(averageCPM);

        // Sorts the caller's list in place; updateFloorCeil only averages it, so the new order has
        // no effect there.
        Collections.sort(storedCPM);
        int index80th = (int) Math.round(storedCPM.size() * 0.8);
        double cpm80thPercentile = index80th > 0 ? storedCPM.get(index80th - 1) : 0.0;
        int index85th = (int) Math.round(storedCPM.size() * 0.85);
        double cpm85thPercentile = index85th > 0 ? storedCPM.get(index85th - 1) : 0.0;
        int index90th = (int) Math.round(storedCPM.size() * 0.9);
        double cpm90thPercentile = index90th > 0 ? storedCPM.get(index90th - 1) : 0.0;
        double averageCPMPercentile = (cpm80thPercentile + cpm85thPercentile + cpm90thPercentile) / 3.0;

        double ceilCalculation1 = averageCPM * bucketCeilMultipliers.get(0);

        "mediation log: max: multiple interstitials V3: calculateCeil: averageCPM: "
                .concat(String.valueOf(averageCPM)).concat(" , multiplier1: ").concat(String.valueOf(bucketCeilMultipliers.get(0)));
        "mediation log: max: multiple interstitials V3: calculateCeil: PercentileCPM: [".concat(String.format(Locale.US, "%.1f", cpm80thPercentile))
                .concat(",").concat(String.format(Locale.US, "%.1f", cpm85thPercentile)).concat(",").concat(String.format(Locale.US, "%.1f", cpm90thPercentile))
                .concat("] ").concat(String.valueOf(averageCPMPercentile));
        double ceilCalculation2 = averageCPMPercentile * bucketCeilMultipliers.get(1);
        "mediation log: max: multiple interstitials V3: calculateCeil: PercentileCPM: ".concat(String.valueOf(averageCPMPercentile))
                .concat(" , multiplier2:").concat(String.valueOf(bucketCeilMultipliers.get(1)));
        // A tie goes to the average-based ceiling.
        if(ceilCalculation1 >= ceilCalculation2){
            dynamicBidTrackingData.append("@cm1@").append(bucketCeilMultipliers.get(0));
            cpmCeil = String.valueOf(ceilCalculation1);
            "mediation log: max: multiple interstitials V3: calculateCeil: ComputedCeil: ".concat(String.valueOf(ceilCalculation1));

        } else {
            dynamicBidTrackingData.append("@cm2@").append(bucketCeilMultipliers.get(1));
            cpmCeil = String.valueOf(ceilCalculation2);
            "mediation log: max: multiple interstitials V3: calculateCeil: ComputedCeil: ".concat(String.valueOf(ceilCalculation2));
        }
    }

    /**
     * Recomputes the ceiling and floor for the current loaded-unit bucket before each load. It
     * needs at least five stored prices, the floor fix and multiple-interstitial caching, and a
     * bucket index present in both multiplier lists; otherwise the previous values stay.
     */
    private void updateDynamicBidsData(){

        List<Double> storedCPM = Mediation.getInstance().getFeatureController().getHistoricDataNative().getAdTypeCpmLastNImps("INTERSTITIAL", priceHistImps);
        "mediation log: max: multiple interstitial: going to update dynamic bids data ".concat(String.valueOf(storedCPM.size())).concat(" ")
                .concat(String.valueOf(floorFixSwitch)).concat(" ").concat(String.valueOf(cachingMultipleInterstitialOn));
        if(storedCPM.size() < minImpressionsForDynamicBids || !floorFixSwitch || !cachingMultipleInterstitialOn){
            return;
        }
        int numberOfAdUnitsLoaded = getAdLoadBucket();
        "mediation log: max: multiple interstitials V3: interstitialsloaded: ".concat(String.valueOf(Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits())).concat(", adloadedbucket: ").concat(String.valueOf(numberOfAdUnitsLoaded));
        if(numberOfAdUnitsLoaded == -1 || bucketCeilMultiplier.size() <= numberOfAdUnitsLoaded || bucketFloorMultiplier.size() <= numberOfAdUnitsLoaded){
            return;
        }
        // Records the bucket used for this computation; load later stores it on the unit as its
        // request bucket.
        cpmCeilFloorBucket = String.valueOf(numberOfAdUnitsLoaded);

        avgCpm = storedCPM.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        "mediation log: max: multiple interstitials V3: calculateFloorCeil: ".concat(String.valueOf(storedCPM)).concat(" averageCPM: ").concat(String.valueOf(avgCpm));
        // The ceiling runs first because it resets dynamicBidTrackingData, which the floor step
        // then extends.
        updateCpmCeil(storedCPM, numberOfAdUnitsLoaded);
        updateFloorCeil(storedCPM, numberOfAdUnitsLoaded);

        // Set even when a multiplier list is too short, in which case load applies the earlier
        // ceiling and floor values.
        dynamicBidsInterstitialOn = true;
        "mediation log: max: multiple interstitial: dynamic tracking data ".concat(dynamicBidTrackingData.toString());
    }

    private void updateFloorCeil(List<Double> storedCPM, int baseMargin){

        List<Double> bucketFloorMultipliers = bucketFloorMultiplier.get(baseMargin);
        if(bucketFloorMultipliers.size() < 2){
            return;
        }

        double averageCPM = storedCPM.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        double maxLoadedCpm = _maxAds.getMaxLoadedCpm(true);
        "mediation log: max: multiple interstitials V3: calculateFloor: averageCPM: ".concat(String.valueOf(averageCPM)).concat(" , floor multiplier 1: ")
                .concat(String.valueOf(bucketFloorMultipliers.get(0)));

        "mediation log: max: multiple interstitials V3: calculateFloor: MaxLoadedCPM: ".concat(String.valueOf(maxLoadedCpm)).concat(" , floor multiplier 2: ")
                .concat(String.valueOf(bucketFloorMultipliers.get(1)));

        double floorCalculation1 = averageCPM * bucketFloorMultipliers.get(0);

        double floorCalculation2 = bucketFloorMultipliers.get(1) * maxLoadedCpm;
        // With nothing loaded (0.0) the second formula would give 0, so the average-based floor is
        // used; ties also go to it.
        if(maxLoadedCpm == 0.0 || floorCalculation1 <= floorCalculation2){
            dynamicBidTrackingData.append("@fm1@").append(bucketFloorMultipliers.get(0));
            cpmFloor = String.valueOf(floorCalculation1);
            "mediation log: max: multiple interstitials V3: calculateFloor: ComputedFloor: ".concat(String.valueOf(floorCalculation1));
        } else {
            dynamicBidTrackingData.append("@fm2@").append(bucketFloorMultipliers.get(1));
            cpmFloor = String.valueOf(floorCalculation2);
            "mediation log: max: multiple interstitials V3: calculateFloor: ComputedFloor: ".concat(String.valueOf(floorCalculation2));
        }
    }

    /**
     * The new object reports revenue, load and display events and review data to MaxAds; callers
     * must store it in the ad object map themselves.
     */
    public MaxInterstitialAd createInterstitialAdObj(Activity activity, String adUnitId){

        MaxInterstitialAd mInterstitialAd = new MaxInterstitialAd(adUnitId, activity);
        "mediation log: max: multiple interstitials V3: init logic: ad object is created: ".concat(adUnitId);
        mInterstitialAd.setRevenueListener(_maxAds);
        mInterstitialAd.setListener(_maxAds);
        mInterstitialAd.setAdReviewListener(_maxAds);
        return mInterstitialAd;
    }

    public AdUnitIt createInterstitialAdUnit(String adUnitName, String adUnitId){
        // The name RV_BACKFILL selects a distinct set of constructor values; every other name gets
        // the interstitial set.
        return adUnitName.equals("RV_BACKFILL") ? new AdUnitIt(2, adUnitName, 1, adUnitId, "w2e", "max_rv_backfill", 3, 1) :
                new AdUnitIt(1, adUnitName, 1, adUnitId, "interstitial", "max_vi", 1, 1);
    }

    /**
     * Builds "abbr-cpm@" for each unit in sorted name order, skipping psAdType 3, then appends the
     * RV_BACKFILL entry with no trailing "@". A loaded unit reports its stored CPM; an unloaded
     * unit whose name matches the ad's placement reports revenue times 1000; any other unit gets
     * an empty CPM. Without a backfill unit, the result ends in "@".
     */
    public String getAbbrAdUnitNamesToCpmData(MaxAd maxAd) {
        InterstitialAdModel _interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        List<String> sortedKeys = new ArrayList<>(_interstitialAdModel.getNameToAdUnitMap(1).keySet());
        Collections.sort(sortedKeys);
        StringBuilder stringBuilder = new StringBuilder();
        for(String sortedKey : sortedKeys){
            AdUnit adUnit = _interstitialAdModel.getAdUnitForName(sortedKey);
            if(adUnit == null || adUnit.getPsAdType() == 3)
                continue;
            String cpm = "";
            if (adUnit.getLoaded()) {
                cpm = String.format(Locale.US, "%.6f", adUnit.getCpm());
            } else if (maxAd != null && adUnit.getName().equals(maxAd.getPlacement())) {
                cpm = String.format(Locale.US, "%.6f", 1000 * maxAd.getRevenue());
            }

            String adUnitAbbr = _maxAds.getAbbreviationFromAdUnitName(adUnit.getName());
            stringBuilder.append(adUnitAbbr).append("-") .append(cpm).append("@");
        }

        AdUnit rvBackFillAdUnit = _interstitialAdModel.getAdUnitForName("RV_BACKFILL");
        if(rvBackFillAdUnit != null){
            String cpm = "";
            if(rvBackFillAdUnit.getLoaded()){
                cpm = String.format(Locale.US, "%.6f", rvBackFillAdUnit.getCpm());
            } else if (maxAd != null && rvBackFillAdUnit.getName().equals(maxAd.getPlacement())) {
                cpm = String.format(Locale.US, "%.6f", 1000 * maxAd.getRevenue());
            }
            String adUnitAbbr = _maxAds.getAbbreviationFromAdUnitName(rvBackFillAdUnit.getName());
            stringBuilder.append(adUnitAbbr).append("-") .append(cpm);

        }
        if(stringBuilder.length() > 0){
            return stringBuilder.toString();
        }
        else {
            return "";
        }
    }

    /**
     * Same order and layout as getAbbrAdUnitNamesToCpmData, but with raw doubles and no loaded
     * check. A unit matching the ad's placement reports revenue times 1000, and every other unit
     * reports its stored CPM, even when unloaded.
     */
    public String getCPMDataForAllAdUnits(MaxAd maxAd) {
        InterstitialAdModel _interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        List<String> sortedKeys = new ArrayList<>(_interstitialAdModel.getNameToAdUnitMap(1).keySet());
        Collections.sort(sortedKeys);
        StringBuilder stringBuilder = new StringBuilder();
        for(String sortedKey : sortedKeys){
            AdUnit adUnit = _interstitialAdModel.getAdUnitForName(sortedKey);
            if(adUnit == null || adUnit.getPsAdType() == 3)
                continue;
            double cpm = adUnit.getCpm();
            if (maxAd != null && adUnit.getName().equals(maxAd.getPlacement())) {
                cpm = 1000 * maxAd.getRevenue();
            }
            stringBuilder.append(cpm).append("@");
        }

        AdUnit rvBackFillAdUnit = _interstitialAdModel.getAdUnitForName("RV_BACKFILL");
        if(rvBackFillAdUnit != null){
            double cpm = rvBackFillAdUnit.getCpm();
            if (maxAd != null && rvBackFillAdUnit.getName().equals(maxAd.getPlacement())) {
                cpm = 1000 * maxAd.getRevenue();
            }
            stringBuilder.append(cpm);

        }
        if(stringBuilder.length() > 0){
            return stringBuilder.toString();
        }
        else {
            return "";
        }
    }

    /**
     * Picks the best CPM among interstitial units, then the backfill unit if its switch is on,
     * then VIDEO_1 and VIDEO_2 scaled by the rewarded multiplier if that switch is on. A unit must
     * beat the current best strictly, so ties keep the earlier one. Example: an interstitial at
     * 2.0 and VIDEO_1 at 1.5 with multiplier 1.5 give 2.25, so the result is VIDEO_1's
     * abbreviation followed by "-2.250000".
     */
    public String getHighestAdjustedCpmKeyValue() {

        String maxAdUnit = "";
        double _highestCpm = 0.0;
        InterstitialAdModel _interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        Set<String> adUnitKeys = _interstitialAdModel.getNameToAdUnitMap(1).keySet();
        // Key-set order is whatever the model map gives, so ties among interstitial units follow
        // that order.
        for (String key : adUnitKeys) {
            AdUnit adUnit = _interstitialAdModel.getAdUnitForName(key);
            if(adUnit == null || adUnit.getPsAdType() == 3)
                continue;
            if (adUnit.getCpm() > _highestCpm) {
                _highestCpm = adUnit.getCpm();
                maxAdUnit = adUnit.getName();
            }
        }

        if (_maxAds.getMaxMediationInterstitialHandler().getRvbSwitch()) {
            AdUnit rvBackfillAdUnit = _interstitialAdModel.getAdUnitForName(
                    "RV_BACKFILL");
            if(rvBackfillAdUnit != null){
                if (rvBackfillAdUnit.getCpm() > _highestCpm) {
                    _highestCpm = rvBackfillAdUnit.getCpm();
                    maxAdUnit = rvBackfillAdUnit.getName();
                }
            }
        }

        if (_maxAds.getMaxMediationInterstitialHandler().getRvSwitch()) {
            AdUnit adUnitRV1 = _maxAds.getAdUnitForAdUnitName("VIDEO_1");
            AdUnit adUnitRV2 = _maxAds.getAdUnitForAdUnitName("VIDEO_2");
            if(adUnitRV1 != null && (adUnitRV1.getCpm()* _maxAds.getMaxMediationInterstitialHandler().getRvMultiplierValue()) > _highestCpm){
                _highestCpm = adUnitRV1.getCpm()*_maxAds.getMaxMediationInterstitialHandler().getRvMultiplierValue();
                maxAdUnit = "VIDEO_1";
            }
            if(adUnitRV2 != null && (adUnitRV2.getCpm()* _maxAds.getMaxMediationInterstitialHandler().getRvMultiplierValue()) > _highestCpm){
                _highestCpm = adUnitRV2.getCpm()*_maxAds.getMaxMediationInterstitialHandler().getRvMultiplierValue();
                maxAdUnit = "VIDEO_2";
            }
        }

        // Returns an empty string when no unit has a CPM above 0.
        if(!MediationUtil.isStringValid(maxAdUnit))
            return "";
        return _maxAds.getAbbreviationFromAdUnitName(maxAdUnit).concat("-").concat(String.format(Locale.US, "%.6f", _highestCpm));
    }

    /**
     * Joins the names of units that have an ad object, each followed by key. Only the last
     * character is trimmed afterwards, so a one-character key leaves no trailing separator.
     */
    public String getInitializedAdUnitNames(String key) {
        StringBuilder adUnitNamesString = new StringBuilder();
        Map<String, AdUnitIt> nameToAdUnitMap = Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1);

        for (Map.Entry<String, AdUnitIt> nameToAdUnit : nameToAdUnitMap.entrySet()) {
            AdUnit adUnit = nameToAdUnit.getValue();
            if(adUnit == null || adUnit.getPsAdType() == 3)
                continue;
            MaxInterstitialAd maxInterstitialAd = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnit.getAdUnitId());
            if (maxInterstitialAd != null) {
                adUnitNamesString.append(nameToAdUnit.getKey()).append(key);
            }
        }

        if (MediationUtil.isStringValid(adUnitNamesString.toString())) {
            adUnitNamesString = new StringBuilder(adUnitNamesString.substring(0, adUnitNamesString.length() - 1));
        }
        return adUnitNamesString.toString();
    }

    public boolean getDestroyAndReloadFixSwitch() {
        return destroyAndReloadFixSwitch;
    }

    public boolean getFloorSwitch(){
        return _maxMediationMultipleInterstitialsV3.getFloorSwitch();
    }

    /**
     * An unset floor reads as 0.0; otherwise the stored string is parsed.
     */
    public double getCpmFloor() {
        if(!MediationUtil.isStringValid(cpmFloor))
            return 0.0;
        return Double.parseDouble(cpmFloor);
    }

    /**
     * Starts with ":" and the first interstitial name, then walks the other names in sorted order.
     * Units of psAdType 3 or with a mediation source other than 1 are skipped. The inclusion
     * switch list is positional: the i-th unit considered is added when entry i is 1. Example:
     * switches [1, 0, 1] over interstitial_1, interstitial_2 and interstitial_3 give
     * ":first:interstitial_1:interstitial_3".
     */
    public String getInterstitialInclusionAdUnitNames() {

        StringBuilder adUnitNamesData = new StringBuilder();
        String itBid = Mediation.getInstance().getInterstitialAdModel().getFirstInterstitialName();
        adUnitNamesData.append(":").append(itBid);

        List<Integer> interstitialInclusionSwitch = Mediation.getInstance().getMediationRvHandler().getInterstitialInclusionSwitch();
        List<String> sortedKeys = new ArrayList<>(Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1).keySet());
        Collections.sort(sortedKeys);
        "mediation log: mediationrvhandler: sortedKeys start: ".concat(Arrays.toString(sortedKeys.toArray()));
        try {
            int currentIndex = 0;
            for (String sortedKey : sortedKeys) {
                "mediation log: mediationrvhandler: sortedKeys: ".concat(sortedKey);
                if (sortedKey.equals(itBid))
                    continue;
                AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(sortedKey);
                if (adUnit != null && (adUnit.getPsAdType() == 3 || adUnit.getMediationSource() != 1))
                    continue;
                if (interstitialInclusionSwitch.size() > currentIndex && interstitialInclusionSwitch.get(currentIndex) == 1) {
                    adUnitNamesData.append(":").append(sortedKey);
                }
                // Stops once every switch entry has been used, so units beyond the list length are
                // never added.
                if (interstitialInclusionSwitch.size() <= ++currentIndex)
                    break;
            }
        } catch (Exception ex) {
            "mediation log: mediationrvhandler: Exception :".concat(ex.toString());
        }
        return adUnitNamesData.toString();
    }

    public boolean getIsInterstitialReloadThresholdCalculated() {
        return isInterstitialReloadThresholdCalculated;
    }

    public boolean getIsRewardedVideoReloadThresholdCalculated() {
        return isRewardedVideoReloadThresholdCalculated;
    }

    public boolean getIsAdPlaying() {
        return isAdPlaying;
    }

    /**
     * Counts ad objects that exist and whose unit is not psAdType 3. It walks a copy of the key
     * set; on an exception it logs and returns the count reached so far.
     */
    public int getNumberOfAdUnitsInitialised(){

        int numberOfAdUnitsInitialised = 0;
        List<String> adUnitsId = new ArrayList<>(_maxMediationMultipleInterstitialsV3.getAdUnitIdToAdObjMap().keySet());
        try {
            for (String adUnitId : adUnitsId) {
                MaxInterstitialAd maxInterstitialAd = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnitId);
                if (maxInterstitialAd == null)
                    continue;
                AdUnitIt adUnit = (AdUnitIt) Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(maxInterstitialAd.getAdUnitId());
                if (adUnit != null && adUnit.getPsAdType() == 3)
                    continue;
                numberOfAdUnitsInitialised++;
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        return numberOfAdUnitsInitialised;
    }

    public int getReloadAdUnitCount() {
        return reloadAdUnitCount;
    }

    public double getReloadItCpmThreshold() {
        return reloadItCpmThreshold;
    }

    public double getReloadRvCpmThreshold() {
        return reloadRvCpmThreshold;
    }

    public List<String> getReloadAdUnits() {
        return reloadAdUnits;
    }

    /**
     * True only when caching is enabled for the user, a positive reload count is set and at least
     * one reload unit name was decoded.
     */
    public boolean isReloadEnabled(){
        return Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser() && reloadAdUnitCount > 0 && !reloadAdUnits.isEmpty();
    }

    public boolean isAdUnitAvailable(AdUnit adUnit) {
        if(adUnit == null)
            return false;
        return _maxMediationMultipleInterstitialsV3.isAdUnitAvailable(adUnit);
    }

    /**
     * False when no RV_BACKFILL unit is registered.
     */
    public boolean isRvBackFillAdUnitAvailable() {
        AdUnitIt rvBackFillAU = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName("RV_BACKFILL");
        return rvBackFillAU != null ? isAdUnitAvailable(rvBackFillAU) : false;
    }

    /**
     * Returns false without loading when the unit is unknown, has no ad object (after request_fail
     * tracking), or is already loaded and ready. Otherwise it refreshes dynamic bids, queues
     * request bookkeeping on the UI thread, and returns the model's load result.
     */
    public boolean load(String adUnitId, boolean fallback, String reason) {

        "mediation log: max: multiple interstitials V3: calling to load interstitial ".concat(adUnitId);
        InterstitialAdModel interstitialAdModel = Mediation.getInstance().getInterstitialAdModel();
        AdUnitIt adUnitIt = !MediationUtil.isStringValid(adUnitId) ? interstitialAdModel.getAdUnitForName(interstitialAdModel.getFirstInterstitialName()) : interstitialAdModel.getAdUnitForAdUnitId(adUnitId);
        if(adUnitIt == null){
            "mediation log: max: multiple interstitials V3: interstitial adUnit is null for ".concat(adUnitId);
            return false;
        }
        MaxInterstitialAd maxInterstitialAd = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnitId);
        if (maxInterstitialAd == null) {
            _maxAds.sendAdTrackingWithAdUnitId(adUnitIt, "request_fail", "", "");
            return false;
        }
        // Skips units that are both marked loaded and ready.
        if(adUnitIt.getLoaded() && maxInterstitialAd.isReady())
            return false;

        updateDynamicBidsData();
        // runOnUiThread runs the block at once when load is already on the UI thread, so the bid
        // values are set before the load call below; from another thread, the block is only
        // queued.
        Mediation.getInstance().getMActivity().runOnUiThread(() -> {

            adUnitIt.updateDataBeforeRequest(reason);
            adUnitIt.setAdRequestTime();
            adUnitIt.setLoadInProgress(true);
            adUnitIt.setUserAvgCpmAtRequest(String.valueOf(avgCpm));
            interstitialAdModel.updateNameToAdUnitMap(adUnitIt.getName(), adUnitIt);
            String bidData="false", latestBid="false";
            "mediation log: max: multiple interstitials V3: load call for ".concat(maxInterstitialAd.getAdUnitId()).concat(" ").concat(reason);
            String abTest3Data = interstitialAdModel.getNumberOfLoadedAdUnits() + "@" + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable() + "@" + totalAdUnitsAllowedInSession;
            // Bid bounds are applied only to units of psAdType 1. A fallback request, which
            // onAdLoadFailed makes after the reload cap is exceeded, sets only the ceiling and
            // sends an empty floor; a normal request sends both.
            if (dynamicBidsInterstitialOn && adUnitIt.getPsAdType() == 1) {

                try{
                    "mediation log: max: multiple interstitials V3: id ".concat(adUnitId).concat(": floor: ")
                            .concat(String.valueOf(!fallback && MediationUtil.isStringValid(cpmFloor) && _maxMediationMultipleInterstitialsV3.getFloorSwitch()))
                            .concat(" , ceil: ").concat(String.valueOf(MediationUtil.isStringValid(cpmCeil)));

                    String localCpmCeil = MediationUtil.isStringValid(cpmCeil) ? String.format(Locale.US, "%5f", Double.parseDouble(cpmCeil)) : "";

                    String localCpmFloor = MediationUtil.isStringValid(cpmFloor) ? String.format(Locale.US, "%5f", Double.parseDouble(cpmFloor)) : "";
                    "mediation log: max: multiple interstitials V3: call to set price data: ".concat(String.valueOf(adUnitIt.getRetryAttempt()))
                            .concat(" ").concat(String.valueOf(fallback)).concat(" ").concat(localCpmCeil).concat(" ").concat(localCpmFloor);

                    if(fallback){
                        if(MediationUtil.isStringValid(cpmCeil)){
                            _maxMediationMultipleInterstitialsV3.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), maxInterstitialAd, cpmCeil, "");
                            bidData = "true";
                        }
                    }
                    else {
                        if(MediationUtil.isStringValid(cpmFloor) || MediationUtil.isStringValid(cpmCeil)){
                            _maxMediationMultipleInterstitialsV3.setDynamicBidForAdView(Mediation.getInstance().getMActivity(), maxInterstitialAd, cpmCeil, cpmFloor);
                            // bidData marks that a ceiling was sent; latestBid marks that a floor
                            // was sent while the floor switch is on.
                            bidData = MediationUtil.isStringValid(cpmCeil)  ? "true" : "false";
                            latestBid = (MediationUtil.isStringValid(cpmFloor) && _maxMediationMultipleInterstitialsV3.getFloorSwitch()) ? "true" : "false";
                        }
                    }
                    adUnitIt.setDynamicBidTrackingDataForIT(dynamicBidTrackingData.toString());
                }
                catch (Exception e){
                    Analytics.logException(e);
                }
            }
            else {
                "mediation log: max: multiple interstitials V3: id ".concat(adUnitId).concat(": floor: false, ceil: false");
            }
            // Stored on the unit so the load and load-fail tracking can report the bucket the
            // request was made under.
            adUnitIt.setRequestAdLoadBucket(cpmCeilFloorBucket);
            String adLoadData = adUnitIt.getRetryAttempt() + "@" + adUnitIt.getRequestCount();
            String bidData1 = cpmCeilFloorBucket + "@" + cpmCeil + "@" + bidData + "@" + cpmFloor + "@"
                    + latestBid + "@" + adUnitIt.getDynamicBidTrackingDataForIT();
            String adUnitData = adUnitIt.getAdUnitId() + "@" + adUnitIt.getName() + "@" + getHighestAdjustedCpmKeyValue();
            _maxAds.sendAdTracking("multiple_interstitials", "request", abTest3Data, adLoadData, bidData1, adUnitData);
        });


        return _maxMediationMultipleInterstitialsV3.load(maxInterstitialAd, reason);
    }

    public void onAdClicked(MaxAd maxAd) {
        "mediation log: max: multiple interstitials V3: ".concat(maxAd.getPlacement()).concat(": onAdClicked");

    }

    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        "mediation log: max: multiple interstitials V3: ".concat(maxAd.getPlacement()).concat(": onAdDisplayFailed");
        isAdPlaying = false;
    }

    /**
     * Looks the unit up in the interstitial model first, then in MaxAds, so rewarded units shown
     * here still get view tracking. Memory tracking is sampled: it runs on the first event and
     * then whenever the counter exceeds the sampling rate. With a rate of 3, that is views 1, 5, 9
     * and so on.
     */
    public void onAdDisplayed(MaxAd maxAd) {

        "mediation log: max: multiple interstitials V3: ".concat(maxAd.getPlacement()).concat(": onAdDisplayed, network ").concat(maxAd.getNetworkName());
        isAdPlaying = true;
        AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if(adUnit != null){
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), (AdUnitIt) adUnit);
        }
        else
            adUnit = _maxAds.getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if(adUnit == null)
            return;
        _maxAds.fireItViewCpmTracking(maxAd);
        if(Mediation.getInstance().getMemoryTrackingViewSwitch() && (memoryTrackingViewCount == -1 || memoryTrackingViewCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate())){
            _maxAds.trackMemoryForUser(adUnit, "view");
            memoryTrackingViewCount = 0;
        }
        // Incremented even when the view switch is off, so the sampling phase keeps advancing.
        memoryTrackingViewCount = memoryTrackingViewCount + 1;
    }

    /**
     * Clears the playing flag, samples close memory tracking the same way views are sampled (but
     * with no switch check), resets the unit's current use, and asks MaxAds for bids under the
     * unit's name.
     */
    public void onAdHidden(MaxAd maxAd) {
        "mediation log: max: multiple interstitials V3: ".concat(maxAd.getPlacement()).concat(": onAdHidden");
        isAdPlaying = false;
        AdUnit adUnit = _maxAds.getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if(adUnit == null)
            return;
        if(memoryTrackingCloseCount == -1 || memoryTrackingCloseCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()){
            _maxAds.trackMemoryForUser(adUnit, "close");
            memoryTrackingCloseCount = 0;
        }
        memoryTrackingCloseCount = memoryTrackingCloseCount + 1;
        adUnit.resetCurrentlyUsedAs();
        _maxAds.getBids(adUnit.getName());
    }

    /**
     * Marks the unit unloaded and always schedules another load. The delay is 0 until the retry
     * count passes the reload cap, or at once for psAdType 3 units. Under the floor fix, a change
     * of loaded-unit bucket resets the unit's bucket retry count.
     */
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        long retryDelay = 0;

        final AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
        if(adUnit == null){
            "mediation log: max: multiple interstitials V3: onAdLoadFailed: adUnit is null ".concat(adUnitId);
            return;
        }
        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
        "mediation log: max: multiple interstitials V3: ".concat(adUnit.getName()).concat(": interstitial failed to load: ").concat(error.toString());
        Mediation.getInstance().updateAdUnitLoadStatus(false, adUnit);
        int reloadCap = getReloadCap();
        if(_maxMediationMultipleInterstitialsV3.getFloorSwitch() && floorFixSwitch){
            int index = getAdLoadBucket();
            if(reloadCapBucketIndex != index){
                adUnit.resetReloadBucketRetryAttempt();
            }
            reloadCapBucketIndex = index;
        }
        // A cap of -1 makes every failure count as over the cap. Example without the floor fix, at
        // attempt 0: retryNumber is min(6, 0 - 0) = 0, so the delay is 1 s.
        final boolean isRetryNeeded = adUnit.getRetryAttempt() > reloadCap || adUnit.getPsAdType() == 3;

        if(isRetryNeeded)
            adUnit.incReloadBucketRetryAttempt();

        // exponential backoff, only once the reload cap is exceeded
        int retryNumber = floorFixSwitch? Math.min(6, adUnit.getReloadBucketRetryAttempt()) : (Math.min(6, adUnit.getRetryAttempt() - Math.max(reloadCap, 0)));
        // Once the cap is passed, the delay is 2^retryNumber seconds; otherwise it stays 0 and the
        // reload is immediate. Without the floor fix, cap 2 and 5 attempts give min(6, 3) = 3, so
        // 8 s; the min keeps the delay at or below 64 s. With the floor fix, the bucket attempt
        // count is used, under the same cap.
        if(isRetryNeeded)
            retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, retryNumber));
        "mediation log: max: multiple interstitials V3: ".concat(adUnit.getName()).concat(": load failure, retry after: ").concat(String.valueOf(retryDelay)).concat(" ").concat(String.valueOf(adUnit.getRetryAttempt()));
        String adUnitData = adUnit.getAdUnitId() + "@";
        // The waterfall name is added only when MAX reports one, so adUnitData may end in "@".
        if(error.getWaterfall() != null){
            adUnitData += error.getWaterfall().getName();
        }
        // The error text is cut to its first 50 characters for the event field.
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load_fail", adUnit.getAdTimeToLoad()+"", error.toString().substring(0, Math.min(50, error.toString().length())), adUnitData);
        sendLoadFailTracking(adUnit, error.toString());
        // The no-argument Handler posts to the looper of the thread delivering the failure.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String adUnitData = adUnit.getAdUnitId() + "@";
                if(error.getWaterfall() != null){
                    adUnitData += error.getWaterfall().getName();
                }
                _maxAds.sendAdTrackingWithAdUnitId(adUnit, "retry", adUnit.getRetryAttempt() + "", "", adUnitData);
                int currentReloadCap = getReloadCap();
                // Retries past the cap go out as fallback requests, which carry only the ceiling.
                boolean isRetryRequest = currentReloadCap != -1 && adUnit.getRetryAttempt() > currentReloadCap;
                load(adUnit.getAdUnitId(), isRetryRequest, "retry_request");
            }
        }, retryDelay);
    }

    /**
     * Called when MAX reports a load. CPM is revenue times 1000; for example, 0.0025 revenue gives
     * 2.5. A unit whose ad object is missing returns before any status change. A ready ad marks
     * the unit loaded; otherwise a load_s_fail event is sent. Either way, the bucket retry count
     * is reset and load tracking is sent.
     */
    public void onAdLoaded(MaxAd maxAd) {
        if(maxAd == null){
            return;
        }

        String localCpmCeil = new Formatter(Locale.US).format("%.6f", 1000 * maxAd.getRevenue()).toString();
        "mediation log: max: multiple interstitials V3: onAdLoaded: id ".concat(maxAd.getAdUnitId()).concat(", network ").concat(maxAd.getNetworkName())
                .concat(" revenue ").concat(String.valueOf(Double.parseDouble(localCpmCeil)));

        AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(maxAd.getAdUnitId());
        if(adUnit == null) {
            "mediation log: max: multiple interstitials V3: onAdLoaded: adUnit is null ".concat(maxAd.getAdUnitId());
            return;
        }

        // Same first-event-then-every-rate-plus-one sampling as on view and close.
        if(memoryTrackingLoadCount == -1 || memoryTrackingLoadCount > Mediation.getInstance().getMemoryTrackingUnderSamplingRate()){
            _maxAds.trackMemoryForUser(adUnit, "load");
            memoryTrackingLoadCount = 0;
        }
        memoryTrackingLoadCount = memoryTrackingLoadCount + 1;
        boolean isAdLoaded;
        MaxInterstitialAd maxInterstitialAd = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnit.getAdUnitId());
        if(maxInterstitialAd == null)
            return;
        if(maxInterstitialAd.isReady()){
            adUnit.setCpm(1000* maxAd.getRevenue());
            adUnit.setLoaded(true);
            isAdLoaded = true;
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
        }
        else {
            isAdLoaded = false;
            "mediation log: max: multiple interstitials V3: ".concat(adUnit.getName()).concat(": is loaded: fail").concat(maxAd.getNetworkName())
                    .concat(" - ").concat(adUnit.getAdUnitId());
        }
        Mediation.getInstance().updateAdUnitLoadStatus(isAdLoaded, adUnit);

        // A successful callback restarts backoff from zero for the unit's next failure under the
        // floor fix.
        adUnit.resetReloadBucketRetryAttempt();

        String adUnitData = adUnit.getAdUnitId() + "@" + maxAd.getNetworkPlacement() + "@";
        if(maxAd.getWaterfall() != null){
            adUnitData += maxAd.getWaterfall().getName();
        }


        String eventType = isAdLoaded ? "load" : "load_s_fail";
        String attribute = adUnit.getAdTimeToLoad() + "@" + adUnit.getTimeFromLastLoad() + "@" + adUnit.getRequestCount();
        String attribute2 = maxAd.getNetworkName() + "@";
        try{
            Formatter formatter = new Formatter(Locale.US);
            formatter.format("%.6f", maxAd.getRevenue());
            attribute2 = attribute2 + formatter.toString();
            formatter.close();
        }
        catch (Exception e){
            Analytics.logException(e);
        }
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, eventType, attribute, attribute2, adUnitData);
        //fire load_status tracking
        _maxAds.sendAdTrackingWithAdUnitId(adUnit, "load_status", "", adUnit.getName(), adUnitData);

        String cpmAbBucket = floorFixSwitch ? String.valueOf(getAdLoadBucket()) : cpmCeilFloorBucket;
        String abTestData = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits() + "@"
                + getNumberOfAdUnitsInitialised() + "@" + isRvBackFillAdUnitAvailable() + "@" + totalAdUnitsAllowedInSession;
        // Time since the request, time since the last interstitial show, then the retry and
        // request counts.
        String adLoadData = (MediationUtil.getCurrentTimestamp() - adUnit.getAdRequestTime()) + "@"
                + (MediationUtil.getCurrentTimestamp() - Mediation.getInstance().getMediationItHandler().getLastInterstitialShowTime())
                + "@" + adUnit.getRetryAttempt() + "@" + adUnit.getRequestCount();
        String bidData = adUnit.getCpm() + "@" + adUnit.getCpmCeil() + "@"
                + (!adUnit.getCpmCeil().equals("0.0") && !adUnit.getCpmCeil().equals("1000.0")) + "@"
                + adUnit.getCpmFloor() + "@" + (!adUnit.getCpmFloor().equals("0.0") && _maxMediationMultipleInterstitialsV3.getFloorSwitch()) + "@"
                + adUnit.getRequestAdLoadBucket() + "@" + cpmAbBucket + "@" + adUnit.getDynamicBidTrackingDataForIT();
        String adUnitData1 = adUnit.getAdUnitId() + "@" + adUnit.getName() + "@" + getHighestAdjustedCpmKeyValue();
        _maxAds.sendAdTracking("multiple_interstitials", "load", abTestData, adLoadData, bidData, adUnitData1);
        Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnit);
    }

    /**
     * Does nothing for a null unit, while a load is in progress, or when the unit has no ad
     * object. Otherwise it clears CPM and loaded state, destroys the old object, creates and
     * stores a new one, and loads it with the given reason.
     */
    public void reload(final AdUnit adUnit, String reason){

        if(adUnit == null)
            return;

        if(adUnit.getLoadInProgress()){
            return;
        }
        MaxInterstitialAd maxInterstitialAd = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnit.getAdUnitId());
        if(maxInterstitialAd != null){
            adUnit.setCpm(0.0);
            adUnit.setLoaded(false);
            AdUnitIt adUnitIt = Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnit.getAdUnitId());
            Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), adUnitIt);
            maxInterstitialAd.destroy();
            maxInterstitialAd = createInterstitialAdObj(Mediation.getInstance().getMActivity(), adUnit.getAdUnitId());
            _maxMediationMultipleInterstitialsV3.updateAdUnitIdToAdObjMap(adUnit.getAdUnitId(), maxInterstitialAd);
            load(adUnit.getAdUnitId(), false, reason);
        }
    }

    /**
     * Creates the next unit that lacks an ad object, one per call, while the allowance lasts. The
     * delay grows with initRetryCount: 0, then 10, 20 and 40 s, and then stays at 40 s because of
     * the min. When memory is at or below the threshold, the attempt is tracked as failed and
     * rescheduled with a longer delay. A success chains the next call through initialiseAdUnit
     * after tti seconds. With no allowance left or no unit to create, a "completed" event is sent.
     */
    public void scheduleInterstitialAdUnitInitializer(Activity activity){

        if(!Mediation.getInstance().getMediationItHandler().isItCachingV3EnabledForUser())
            return;
        long delay = initRetryCount == 0 ? 0 : TimeUnit.SECONDS.toMillis((long) Math.min(40, Math.pow(2, initRetryCount-1)*10));
        AdUnitIt adUnit = getAdUnitWithNullAdObj();
        "mediation log: max: multiple interstitials V3: init logic: _maxInterstitialAdUnitsAllowed: ".concat(String.valueOf(maxInterstitialAdUnitsAllowed)).concat(" ").concat(String.valueOf(_maxMediationMultipleInterstitialsV3));
        // The unit is chosen now, so the delayed block initialises that unit even if the model
        // changes in between.
        if(maxInterstitialAdUnitsAllowed > 0 && adUnit != null){
            ++initRetryCount;
            new Handler().postDelayed(() -> {
                long memory = DeviceInfo.getAvailableMemory(activity);
                "mediation log: max: multiple interstitials V3: init logic: availableMemory: ".concat(String.valueOf(memory)).concat(" ").concat(String.valueOf(memoryThreshold));
                // The count includes the unit about to be initialised.
                String abTestData = totalAdUnitsAllowedInSession + "@" + (getNumberOfAdUnitsInitialised() + 1);
                String bidData = adUnit.getAdUnitId() + "@" + adUnit.getName();
                String adLoadData = (initRetryCount - 1) + "@" + delay + "@" + memory;
                if(memoryThreshold != -1 && memory <= memoryThreshold){
                    _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", abTestData, "failed", bidData, adLoadData);
                    scheduleInterstitialAdUnitInitializer(activity);
                }
                else {
                    initialiseAdUnit(activity, adUnit.getName(), adUnit.getAdUnitId(), true, true);
                    _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", abTestData, "success", bidData, adLoadData);
                    _maxAds.sendCustomAdUnitInitTracking("interstitial_init");
                    // The allowance drops only on success, so memory-deferred attempts do not use
                    // it up.
                    --maxInterstitialAdUnitsAllowed;
                    initRetryCount = 0;
                }
            }, delay);
        }
        else {
            String abTestData = totalAdUnitsAllowedInSession + "@" + getNumberOfAdUnitsInitialised();
            String adLoadData  = "", bidData = "";
            _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", abTestData, "completed", adLoadData, bidData);
        }
    }

    public boolean shouldCompareCpmToAppendRv() {
        return rvMinFloorSwitch == 1 && _maxMediationMultipleInterstitialsV3.getFloorSwitch();
    }

    /**
     * Shows the unit only when its ad is available. After a successful show, CPM and loaded state
     * are cleared, so the unit stops counting as loaded. An unavailable unit sends view_error with
     * the device's online state.
     */
    public boolean showAd(String adUnitName){

        AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(adUnitName);
        if(adUnit == null){
            "mediation log: max: multiple interstitials V3: ".concat(adUnitName).concat(": ad unit is null");
            return false;
        }
        if(isAdUnitAvailable(adUnit)){
            "mediation log: max: multiple interstitials V3: ".concat(adUnitName).concat(": is ready and is shown");
            boolean isAdShow = _maxMediationMultipleInterstitialsV3.showAdForAdUnit(adUnit);
            if(isAdShow){
                adUnit.setCpm(0.0);
                adUnit.setLoaded(false);
                Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnit.getName(), (AdUnitIt) adUnit);
            }
            return isAdShow;
         }
        else {
            "mediation log: max: multiple interstitials V3: ".concat(adUnitName).concat(": is not ready and not shown");
            _maxAds.sendAdTrackingWithAdUnitId(adUnit, "view_error",  "",  "" + PSUtil.isOnline(), adUnit.getAdUnitId());
            return false;
        }
    }

    /**
     * Reads optional JSON-string arguments in a fixed order: sizing and memory, floor-fix buckets,
     * reload thresholds, bucket eligibility, dynamic bids and rewarded mixing. An exception in any
     * section except bucketChangeEligible stops the remaining sections and skips enabling caching
     * at the end.
     */
    public void setITCachingV3Data(MethodCall event) {
        "mediation log: max: multiple interstitials V3: setITCachingV3Data: ".concat(String.valueOf(event.arguments));
        try{
            if(event.hasArgument("multipleInterstitialsData")){
                String multipleInterstitialsData = (String) event.argument("multipleInterstitialsData");
                if(MediationUtil.isStringValid(multipleInterstitialsData)){
                    JSONObject multipleInterstitialsDataObj = new JSONObject(multipleInterstitialsData);
                    "mediation log: max: multiple interstitials V3: setITCachingV3Data: multipleInterstitialsData: ".concat(String.valueOf(multipleInterstitialsDataObj));
                    cachingMultipleInterstitialOn = true;
                    if(multipleInterstitialsDataObj.has("minMemory")){
                        String minMemory = multipleInterstitialsDataObj.getString("minMemory");
                        if(MediationUtil.isStringValid(minMemory)){
                            // Values are strings inside the JSON and parsed with Integer.parseInt,
                            // so non-numeric text throws and aborts the call.
                            memoryThreshold = Integer.parseInt(minMemory);
                        }
                    }
                    if(multipleInterstitialsDataObj.has("maxInterstitialAdUnits")){
                        String maxInterstitialAdUnits = multipleInterstitialsDataObj.getString("maxInterstitialAdUnits");
                        if(MediationUtil.isStringValid(maxInterstitialAdUnits)){
                            // Example: "3" allows three units this session; the scheduler may
                            // create two because updateAdUnit creates the first.
                            totalAdUnitsAllowedInSession = Integer.parseInt(maxInterstitialAdUnits);
                            maxInterstitialAdUnitsAllowed = totalAdUnitsAllowedInSession - 1;
                        }
                    }
                    if(multipleInterstitialsDataObj.has("floorSwitch")){
                        String floorSwitchStr = multipleInterstitialsDataObj.getString("floorSwitch");
                        if(MediationUtil.isStringValid(floorSwitchStr)){
                            // Only "1" turns the floor switch on; any other non-empty value turns
                            // it off.
                            _maxMediationMultipleInterstitialsV3.setFloorSwitch(floorSwitchStr.equals("1"));
                        }
                    }
                    if(multipleInterstitialsDataObj.has("tti")){
                        String timeToInitializeStr = multipleInterstitialsDataObj.getString("tti");
                        if(MediationUtil.isStringValid(timeToInitializeStr)){
                            timeToInitialize = Integer.parseInt(timeToInitializeStr);
                        }
                    }
                }
            }

            if(event.hasArgument("fsd")){
                String floorSwitchData = (String) event.argument("fsd");
                if(MediationUtil.isStringValid(floorSwitchData)){
                    JSONObject floorSwitchDataObj = new JSONObject(floorSwitchData);
                    "mediation log: max: multiple interstitials V3: setITCachingV3Data: fixSwitchData: ".concat(String.valueOf(floorSwitchDataObj));
                    if(floorSwitchDataObj.has("ffs")){
                        String floorFixSwitchData = floorSwitchDataObj.getString("ffs");
                        if(MediationUtil.isStringValid(floorFixSwitchData)){
                            // The value holds six "_"-separated parts: bucket thresholds, ceiling
                            // multiplier lists, floor multiplier lists, reload caps as JSON
                            // arrays, then the reload factor and the impression count. Example:
                            // "[0,2]_[[1.2,1.0],[1.1,0.9]]_[[0.5,0.4],[0.6,0.5]]_[2,1]_0.8_25".
                            // Fewer than six parts leave the floor fix off.
                            String[] data = floorFixSwitchData.split("_");
                            if(data.length >= 6){
                                adLoadedBuckets = MediationUtil.convertJSONArrayToList(new JSONArray(data[0]),Integer.class);
                                bucketCeilMultiplier = MediationUtil.convertJSONArrayToListOfList(new JSONArray(data[1]), Double.class);
                                bucketFloorMultiplier = MediationUtil.convertJSONArrayToListOfList(new JSONArray(data[2]), Double.class);
                                bucketReloadCap = MediationUtil.convertJSONArrayToList(new JSONArray(data[3]),Integer.class);
                                reloadCpmThreshold = Double.parseDouble(data[4]);
                                priceHistImps = Integer.parseInt(data[5]);
                                floorFixSwitch = true;
                            }
                        }
                    }
                    // Only the key's presence matters; its value is not read.
                    if(floorSwitchDataObj.has("dfs")){
                        destroyAndReloadFixSwitch = true;
                    }
                }
            }

            if(event.hasArgument("reloadThresholdData")){
                String reloadData = (String) event.argument("reloadThresholdData");
                if(MediationUtil.isStringValid(reloadData)){
                    JSONObject reloadDataObj = new JSONObject(reloadData);
                    "mediation log: max: multiple interstitials V3: setITCachingV3Data: reloadData: ".concat(String.valueOf(reloadDataObj));
                    if(reloadDataObj.has("reloadAdUnits")){
                        String reloadAdUnitses = reloadDataObj.getString("reloadAdUnits");
                        // The names are decoded only while the list is empty; abbreviations that
                        // do not decode are dropped.
                        if(MediationUtil.isStringValid(reloadAdUnitses) && reloadAdUnits.isEmpty()){
                            String[] reloadAdUnitNames = reloadAdUnitses.split("_");
                            for(String name : reloadAdUnitNames){
                                String fullAdUnitName = getAdUnitNameFromAbbreviation(name);
                                if(MediationUtil.isStringValid(fullAdUnitName)){
                                    reloadAdUnits.add(fullAdUnitName);
                                }
                            }
                        }
                    }
                    if(reloadDataObj.has("reloadAdUnitCount")){
                        String reloadAdUnitCountStr = reloadDataObj.getString("reloadAdUnitCount");
                        if(MediationUtil.isStringValid(reloadAdUnitCountStr)){
                            reloadAdUnitCount = Integer.parseInt(reloadAdUnitCountStr);
                        }
                    }
                    // Fixed thresholds are taken only without the floor fix. "fsd" is parsed
                    // earlier in the same call, so it decides here.
                    if(!floorFixSwitch){
                        if(reloadDataObj.has("reloadItCpmThreshold")){
                            String reloadItCpmThresholdStr = reloadDataObj.getString("reloadItCpmThreshold");
                            if(MediationUtil.isStringValid(reloadItCpmThresholdStr)){
                                reloadItCpmThreshold = Double.parseDouble(reloadItCpmThresholdStr);
                                isInterstitialReloadThresholdCalculated = true;
                            }
                        }
                        if(reloadDataObj.has("reloadRvCpmThreshold")){
                            String reloadRvCpmThresholdStr = reloadDataObj.getString("reloadRvCpmThreshold");
                            if(MediationUtil.isStringValid(reloadRvCpmThresholdStr)){
                                reloadRvCpmThreshold = Double.parseDouble(reloadRvCpmThresholdStr);
                                isRewardedVideoReloadThresholdCalculated = true;
                            }
                        }
                    }

                }
            }

            // A separate try, so a bad bucketChangeEligible value is only logged and the later
            // sections still run.
            try{
                if(event.hasArgument("bucketChangeEligible")){
                    String bucketChangeEligibleStr = (String) event.argument("bucketChangeEligible");
                    if(MediationUtil.isStringValid(bucketChangeEligibleStr)){
                        Mediation.getInstance().getInterstitialAdModel().setOtherSourcesBucketChangeEligible(bucketChangeEligibleStr.equals("1"));
                    }
                }
            }
            catch (Exception ex){
                Analytics.logException(ex);
            }

            // Ignored under the floor fix, where updateDynamicBidsData computes the bucket,
            // ceiling and floor instead. Any non-empty object turns dynamic bids on, even with no
            // known keys.
            if(event.hasArgument("dynamicBidsData")  && !floorFixSwitch){
                String dynamicBidsData = (String) event.argument("dynamicBidsData");
                if(MediationUtil.isStringValid(dynamicBidsData)){
                    JSONObject dynamicBidsDataObj = new JSONObject(dynamicBidsData);
                    "mediation log: max: multiple interstitials V3: setITCachingV3Data: dynamicBidsData: ".concat(String.valueOf(dynamicBidsDataObj));
                    dynamicBidsInterstitialOn = true;
                    if(dynamicBidsDataObj.has("bucket")){
                        String cpmCeilFloorBucketStr = dynamicBidsDataObj.getString("bucket");
                        if(MediationUtil.isStringValid(cpmCeilFloorBucketStr)){
                            cpmCeilFloorBucket = cpmCeilFloorBucketStr;
                        }
                    }
                    if(dynamicBidsDataObj.has("cpmCeil")){
                        String cpmCeilStr = dynamicBidsDataObj.getString("cpmCeil");
                        if(MediationUtil.isStringValid(cpmCeilStr)){
                            cpmCeil = cpmCeilStr;
                        }
                    }
                    if(dynamicBidsDataObj.has("cpmFloor")){
                        String cpmFloorStr = dynamicBidsDataObj.getString("cpmFloor");
                        if(MediationUtil.isStringValid(cpmFloorStr)){
                            cpmFloor = cpmFloorStr;
                        }
                    }
                    if(dynamicBidsDataObj.has("reloadCap")){
                        String reloadCapStr = dynamicBidsDataObj.getString("reloadCap");
                        if(MediationUtil.isStringValid(reloadCapStr)){
                            reloadCap = Integer.parseInt(reloadCapStr);
                        }
                    }
                    if(dynamicBidsDataObj.has("td")){
                        String tdStr = dynamicBidsDataObj.getString("td");
                        if(MediationUtil.isStringValid(tdStr)){
                            // Replaces the whole tracking string; updateCpmCeil rebuilds it later
                            // when the floor fix is on.
                            dynamicBidTrackingData = new StringBuilder(tdStr);
                        }
                    }
                }
            }

            if(event.hasArgument("adTypeAsInterstitialData")){
                String adTypeAsInterstitialData = (String) event.argument("adTypeAsInterstitialData");
                if(MediationUtil.isStringValid(adTypeAsInterstitialData)){
                    JSONObject itCachingV3DataJson = new JSONObject(adTypeAsInterstitialData);
                    "mediation log: max: multiple interstitials V3: setITCachingV3Data: adTypeAsInterstitialData: ".concat(String.valueOf(itCachingV3DataJson));

                    double viMultiplier = 0.0;
                    boolean backFillSwitch = false;
                    // Any non-empty viSwitch sets the backfill multiplier to 1.0, whatever its
                    // value. Boolean.parseBoolean gives true only for "true" in any case.
                    if(itCachingV3DataJson.has("viSwitch")) {
                        String viSwitchStr = itCachingV3DataJson.getString("viSwitch");
                        if(MediationUtil.isStringValid(viSwitchStr)){
                            backFillSwitch = Boolean.parseBoolean(viSwitchStr);
                            viMultiplier = 1.0;
                        }
                    }
                    boolean rvSwitch = false;
                    if(itCachingV3DataJson.has("rvSwitch")){
                        String rvSwitchStr = itCachingV3DataJson.getString("rvSwitch");
                        if(MediationUtil.isStringValid(rvSwitchStr)){
                            rvSwitch = Boolean.parseBoolean(rvSwitchStr);
                        }
                    }
                    double rvMultiplier = 0.0;
                    // Read only when rvSwitch parsed as true; rvSwitch is read first, so key order
                    // in the JSON does not matter.
                    if(itCachingV3DataJson.has("rvMultiplier")){
                        String rvMultiplierStr = itCachingV3DataJson.getString("rvMultiplier");
                        if(MediationUtil.isStringValid(rvMultiplierStr) && rvSwitch){
                            rvMultiplier = Double.parseDouble(rvMultiplierStr);
                        }
                    }

                    if(itCachingV3DataJson.has("rvMinFloorSwitch")){
                        String rvMinFloorSwitchStr = itCachingV3DataJson.getString("rvMinFloorSwitch");
                        if(MediationUtil.isStringValid(rvMinFloorSwitchStr)){
                            rvMinFloorSwitch = Integer.parseInt(rvMinFloorSwitchStr);
                        }
                    }
                    Mediation.getInstance().getMediationItHandler().setItCachingV3Parameters(rvSwitch, rvMultiplier, backFillSwitch, viMultiplier);
                }
            }

            // Reached only when no section threw, so a bad config leaves caching in its previous
            // state.
            Mediation.getInstance().getMediationItHandler().setItCachingV3EnabledForUser(true);
        }
        catch (Exception ex){
            Analytics.logException(ex);
        }

    }

    /**
     * "IT3" becomes "interstitial_3" and "RV2" becomes "VIDEO_2". Integer.parseInt drops leading
     * zeros, so "IT03" also becomes "interstitial_3". Non-numeric suffixes and other prefixes give
     * "".
     */
    private String getAdUnitNameFromAbbreviation(String abbr){

        if(abbr.startsWith("IT") && abbr.length() > 2){
            try {
                return "interstitial_" + Integer.parseInt(abbr.substring(2));
            }
            catch (NumberFormatException ex){
                return "";
            }
        }
        else if(abbr.startsWith("RV") && abbr.length() > 2){
            try {
                return "VIDEO_" + Integer.parseInt(abbr.substring(2));

            }
            catch (NumberFormatException ex){
                return "";
            }
        }
        return "";
    }

    /**
     * Reads the MULTIPLE_INTERSTITIAL name-to-id JSON; "null" or an empty value disables caching.
     * Existing units are reloaded, with their ad object rebuilt when the id changed. New units are
     * registered: only the first interstitial is created and loaded at once, which starts the
     * scheduler chain; the others wait for the scheduler. An RV_BACKFILL id at the top level is
     * created and loaded without scheduling.
     */
    public void updateAdUnit(JSONObject jsonObject){
        "mediation log: max: multiple interstitials V3: updateAdUnits ".concat(String.valueOf(jsonObject));
        if(!jsonObject.has("MULTIPLE_INTERSTITIAL")){
            return;
        }

        try {
            String multipleInterstitialsStr = jsonObject.getString("MULTIPLE_INTERSTITIAL");
            if(multipleInterstitialsStr.equals("null") || !MediationUtil.isStringValid(multipleInterstitialsStr)){
                "mediation log: max: multiple interstitials V3: null config received: ".concat(String.valueOf(multipleInterstitialsStr.equals("null"))).concat(" ").concat(String.valueOf(!MediationUtil.isStringValid(multipleInterstitialsStr)));
                Mediation.getInstance().getMediationItHandler().setItCachingV3EnabledForUser(false);
                return;
            }
            JSONObject multipleInterstitialsJson = new JSONObject(multipleInterstitialsStr);
            // Caps the session total at the number of entries; for example, a total of 4 with 3
            // entries becomes 3, while 2 with 3 entries stays 2.
            totalAdUnitsAllowedInSession = totalAdUnitsAllowedInSession > multipleInterstitialsJson.length()  ? multipleInterstitialsJson.length() : totalAdUnitsAllowedInSession;
            "mediation log: max: multiple interstitials V3: updateAdUnits object: ".concat(String.valueOf(multipleInterstitialsJson));
            int counter = 0;
            // Names run interstitial_0, interstitial_1 and so on; the loop ends at the first name
            // missing from the JSON or at the session total.
            do {
                String adUnitName = "INTERSTITIAL".toLowerCase() + "_" + counter;
                AdUnitIt adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(adUnitName);
                if (!multipleInterstitialsJson.has(adUnitName))
                    break;
                String adUnitId = multipleInterstitialsJson.getString(adUnitName);
                if (adUnit != null) {
                    String oldAdUnitId = adUnit.getAdUnitId();
                    if (!adUnitId.equals(oldAdUnitId)) {
                        MaxInterstitialAd oldAdObj = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(oldAdUnitId);
                        // The new id is mapped in both model maps; a new ad object is built only
                        // if the old id had one, so units still waiting for the scheduler stay
                        // uncreated.
                        Mediation.getInstance().getInterstitialAdModel().updateAdUnitIdToNameMap(adUnitId, adUnitName);
                        _maxMediationMultipleInterstitialsV3.updateAdUnitIdToAdObjMap(adUnitId, oldAdObj == null ? null : createInterstitialAdObj(Mediation.getInstance().getMActivity(), adUnitId));
                        if (oldAdObj != null) {
                            adUnit.setCpm(0.0);
                            adUnit.setLoaded(false);
                            // The old id's entry is nulled and its object destroyed after the
                            // replacement is stored.
                            _maxMediationMultipleInterstitialsV3.updateAdUnitIdToAdObjMap(oldAdUnitId, null);
                            oldAdObj.destroy();
                        }
                    }
                    adUnit.setAdUnitId(adUnitId);
                    Mediation.getInstance().getInterstitialAdModel().updateNameToAdUnitMap(adUnitName, adUnit);
                    // Runs even when no ad object exists; load then sends request_fail and returns
                    // false.
                    load(adUnit.getAdUnitId(), false, "initial_request");
                } else {
                    boolean alwaysFirstOnBatch = adUnitName.equals(Mediation.getInstance().getInterstitialAdModel().getFirstInterstitialName());
                    // Units that fail this MaxAds check are not registered at all.
                    if(_maxAds.checkAndVerifyAdUnitBasedOnSelectiveInit(adUnitId)){
                        initialiseAdUnit(Mediation.getInstance().getMActivity(), adUnitName, adUnitId, alwaysFirstOnBatch, true);
                        if(alwaysFirstOnBatch){
                            String abTestStr = totalAdUnitsAllowedInSession + "@" + getNumberOfAdUnitsInitialised();
                            String bidDataStr = adUnitId + "@" + adUnitName;
                            String adLoadDataStr = initRetryCount + "@0@" + DeviceInfo.getAvailableMemory(Mediation.getInstance().getMActivity());
                            _maxAds.sendAdTracking("multiple_interstitials", "ad_unit_init", abTestStr, "success", bidDataStr, adLoadDataStr);
                        }
                    }
                }
                counter++;
            } while (counter < totalAdUnitsAllowedInSession);
            if(jsonObject.has("RV_BACKFILL")){
                initialiseAdUnit(Mediation.getInstance().getMActivity(), "RV_BACKFILL", jsonObject.getString("RV_BACKFILL"), true, false);
            }
        }
        catch (Exception ex){
            Analytics.logException(ex);
        }
    }

    /**
     * Returns the first unit, in sorted name order and not of psAdType 3, whose ad object is
     * missing. The order is by string, so interstitial_10 comes before interstitial_2.
     */
    private AdUnitIt getAdUnitWithNullAdObj(){
        List<String> sortedKeys = new ArrayList<>(Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap(1).keySet());
        Collections.sort(sortedKeys);
        String adUnitId = "";
        for(String sortedKey : sortedKeys){
            AdUnit adUnit = Mediation.getInstance().getInterstitialAdModel().getAdUnitForName(sortedKey);
            if(adUnit == null || adUnit.getPsAdType() == 3)
                continue;
            MaxInterstitialAd maxInterstitialAd = _maxMediationMultipleInterstitialsV3.getAdObjForAdUnitId(adUnit.getAdUnitId());
            if(maxInterstitialAd == null){
                adUnitId = adUnit.getAdUnitId();
                break;
            }
        }
        return (AdUnitIt) Mediation.getInstance().getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
    }

}

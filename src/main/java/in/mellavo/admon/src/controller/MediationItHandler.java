/*
 * Picks, orders and shows interstitial ads across several ad sources, and sends the tracking and
 * cool-down updates around each show. getEligibleAdUnitNames builds a colon-separated list of
 * candidate unit names from the post-bid and MAX sources. getItAdUnitsToSurface splits that list
 * and, when caching or post-bid interstitials are on, sorts it by CPM. Rewarded and
 * rewarded-backfill units are weighted by multipliers that the caching parameter setters write.
 * showAnyAdAvailable hands the ordered list to DecisionMaker, then either marks an ad pause or
 * schedules the next interstitial attempt, and showInterstitialRetry calls it again after a view
 * failure.
 */
package in.mellavo.admon.src.controller;

import io.flutter.plugin.common.MethodCall;

import androidx.annotation.NonNull;

import in.mellavo.admon.adSources.postbid.PostBidAds;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.feature.ViewFailRetry.ViewFailRetry;
import in.mellavo.admon.src.feature.itAdOnTime.ITAdOnTime;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caching flags, multipliers, cool-down and reload state live in MediationItController; the
 * setters here write them and the ranking methods read them.
 */
public class MediationItHandler extends MediationItController {

    private final Mediation mediation;
    private final DecisionMaker decisionMaker;

    /**
     * Stays 0 until setLastInterstitialShowTime stores the current timestamp.
     */
    private long lastInterstitialShowTime = 0;

    public MediationItHandler(Mediation mediationInstance) {
        this.mediation = mediationInstance;
        this.decisionMaker = DecisionMaker.getInstance();
    }


    /******** ITTime logic start ********/

    public void checkAndScheduleNextItCall(boolean validAdSeen) {
        // The call is forwarded only when the timed-interstitial feature is eligible; otherwise
        // nothing is scheduled.
        ITAdOnTime itAdOnTime = mediation.getFeatureController().getItAdOnTime();
        if (itAdOnTime.getFeatureEligibility()) {
            itAdOnTime.checkAndScheduleNextItCall(validAdSeen);
        }
    }

    /******** ITTime logic end ********/

    public double getAdjustedCpm(AdUnit adUnit) {
        // A missing unit counts as CPM 0, so unknown names sink to the end of a descending sort.
        if (adUnit == null) {
            return 0;
        }
        // Rewarded units are scaled by the RV multiplier and backfill units by the RVB multiplier.
        // For example, CPM 2.0 with an RV multiplier of 0.8 gives 1.6.
        double adjustedCpm = adUnit.getCpm();

        if (adUnit.isRewardedAdUnit()) {
            adjustedCpm *= getRvMultiplierValue();

        } else if (adUnit.isRvBackfillAdUnit()) {
            adjustedCpm *= getRvbMultiplierValue();
        }
        return adjustedCpm;
    }

    public double getCpmComparisonMultiplier(AdUnit adUnit){
        // The result is 1.0 unless the unit is a rewarded or backfill unit shown as an
        // interstitial, in which case its multiplier is returned.
        double cpmMultiplier = 1.0;
        if(adUnit.isRewardedVideoShownAsInterstitial()){
            cpmMultiplier = getRvMultiplierValue();
        } else if(adUnit.isRvBackfillShownAsInterstitial()){
            cpmMultiplier = getRvbMultiplierValue();
        }
        return cpmMultiplier;
    }

    public String getEligibleAdUnitNames() {
        String adUnitsToComparePrice = "";
        // The order of appends decides the unsorted order: post-bid interstitial, then MAX caching
        // units, then rewarded post-bid. A full result looks like "INTERSTITIAL_PB:<max
        // units>:REWARDED_PB".
        PostBidAds postBidAds = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds();

        if (postBidAds.isItEnabledForUser()) {
            adUnitsToComparePrice += "INTERSTITIAL_PB";
        }

        String maxItCachingAdUnits = MaxAds.getInstance().appendItCachingAdUnitNames();
        if (MediationUtil.isStringValid(maxItCachingAdUnits)) {
            adUnitsToComparePrice += ":" + maxItCachingAdUnits;
        }

        // Rewarded post-bid joins the list only when post-bid RV is enabled and
        // rewarded-as-interstitial is on in V1 caching or in the active V2/V3 caching.
        boolean shouldReturnRewardedCpm = (Mediation.getInstance().getMediationItHandler().getRvAsItV1Enabled()) ||
                (Mediation.getInstance().getMediationItHandler().getRvSwitchForItCachingV2OrV3());

        if(postBidAds.isRvEnabledForUser() && shouldReturnRewardedCpm) {
            adUnitsToComparePrice += ":REWARDED_PB";
        }
        adUnitsToComparePrice = DecisionMaker.getInstance().filterInvalidAdUnitNames(adUnitsToComparePrice);

        return adUnitsToComparePrice;
    }

    public String[] getEligibleSortedAdUnitCpmArray(boolean adjustCpmForAdTypeAndDA) {
        // Each name is extended in place to "name:cpm". For example, CPM 1.5 gives
        // "INTERSTITIAL_PB:1.500000", and an unknown unit gives "name:0".
        String[] adUnitNames = getItAdUnitsToSurface(adjustCpmForAdTypeAndDA);

        for (int counter = 0; counter < adUnitNames.length; counter++) {
            AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitNames[counter]);
            if (adUnit == null) {
                adUnitNames[counter] += ":0";
            } else {
                if (adjustCpmForAdTypeAndDA) {
                    // Locale.US keeps the decimal point a dot, so the numbers stay parseable
                    // whatever the device locale.
                    adUnitNames[counter] += ":"+String.format(Locale.US,"%.6f", getAdjustedCpm(adUnit));
                } else {
                    adUnitNames[counter] += ":"+String.format(Locale.US,"%.6f", adUnit.getCpm());
                }
            }
        }
        return adUnitNames;
    }

    /**
     * Adds the highest cpm among the eligible interstitial ad units as "maxItCpm".
     *
     * @param additionalProperties properties to add the value to
     * @param adUnitId id of the ad unit; if it is unknown the properties are returned unchanged
     * @return the given properties
     */
    public JSONObject getInterstitialCpmComparisonData(JSONObject additionalProperties, String adUnitId) {
        try {

            // The ad unit id is only checked for existence; the maximum is taken over all eligible
            // units using their raw, unweighted CPM.
            AdUnit currentAdUnitIdForPlacement = decisionMaker.getAdUnitForAdUnitId(adUnitId);
            if(currentAdUnitIdForPlacement == null){
                return additionalProperties;
            }

            String[] adUnitNames = getEligibleAdUnitNames().split(":");
            double maxCpm = 0;
            for (String adUnitName : adUnitNames) {
                AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName);
                if (adUnit == null) {
                    continue;
                }
                maxCpm = Math.max(maxCpm, adUnit.getCpm());
            }
            additionalProperties.put("maxItCpm", maxCpm);
        } catch (JSONException e) {
            Analytics.logException(e);
        }

        return additionalProperties;
    }

    @NonNull
    public String[] getItAdUnitsToSurface(boolean adjustCpmForAdTypeAndDA) {

        // While mediation is still initialising, a one-element array is returned and no lookup or
        // sort is done.
        if (mediation.getMediationInitPending()) {
            return new String[]{""};
        }

        String[] adUnitNames = getEligibleAdUnitNames().split(":");

        try {
            // Without caching or post-bid interstitials, the names keep the order built by
            // getEligibleAdUnitNames.
            if (shouldShowHighestCpmAdUnit()) {
                // highest cpm first
                Arrays.sort(adUnitNames, (adUnitName, adUnitName1) -> {
                    AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName);
                    AdUnit adUnit1 = decisionMaker.getAdUnitForAdUnitName(adUnitName1);

                    double adUnitCpm;
                    double adUnitCpm1;

                    if (adjustCpmForAdTypeAndDA) {
                        adUnitCpm = this.getAdjustedCpm(decisionMaker.getAdUnitForAdUnitName(adUnitName));
                    } else {
                        adUnitCpm = adUnit == null ? 0 : adUnit.getCpm();
                    }

                    if (adjustCpmForAdTypeAndDA) {
                        adUnitCpm1 = this.getAdjustedCpm(decisionMaker.getAdUnitForAdUnitName(adUnitName1));
                    } else {
                        adUnitCpm1 = adUnit1 == null ? 0 : adUnit1.getCpm();
                    }

                    // Arguments are reversed to sort in descending order. For example, units at
                    // 3.0 and 5.0 come out as 5.0 then 3.0.
                    return Double.compare(adUnitCpm1, adUnitCpm);
                });
            }
        } catch (Exception exception) {
            // If the sort throws, the exception is logged and the array is returned as it stands.
            Analytics.logException(exception);
        }


        return adUnitNames;
    }

    //IT Auto

    public long getLastInterstitialShowTime() {
        return this.lastInterstitialShowTime;
    }

    public Double getMaxAvailableRevenueForPlacement() {
        try {

            // This uses the same weighting as getAdjustedCpm but does not sort.
            String adUnitsToComparePrice = getEligibleAdUnitNames();
            ArrayList<String> adUnitNames = new ArrayList<String>(Arrays.asList(adUnitsToComparePrice.split(":")));

            double maxCpm = 0.0;

            for (String adUnitName : adUnitNames) {
                AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName);
                if (adUnit == null) {
                    continue;
                }
                if (adUnit.isRewardedAdUnit()) {
                    double adjustedCpm = adUnit.getCpm() * getRvMultiplierValue();
                    maxCpm = Math.max(maxCpm, adjustedCpm);
                } else if (adUnit.isRvBackfillAdUnit()) {
                    double adjustedCpm = adUnit.getCpm() * getRvbMultiplierValue();
                    maxCpm = Math.max(maxCpm, adjustedCpm);
                } else {
                    maxCpm = Math.max(maxCpm, adUnit.getCpm());
                }
            }

            // CPM is revenue per thousand impressions, so dividing by 1000 gives revenue per
            // impression. For example, 4.0 becomes 0.004. Any exception yields 0.0.
            return maxCpm / 1000;

        } catch (Exception e) {
            Analytics.logException(e);
            return 0.0;
        }
    }

    public boolean getRvAsItV1Enabled(){
        return this.itCachingV1Data.rvAsItEnabled;
    }

    public boolean getRvSwitchForItCachingV2OrV3() {
        // V3 is checked after V2, so when both are enabled the V3 flag wins; when neither is
        // enabled the result is false.
        boolean currentV2V3Switch = false;
        if (isItCachingV2EnabledForUser()) {
            currentV2V3Switch = itCachingV2Data.rvAsItEnabled;
        }
        if (isItCachingV3EnabledForUser()) {
            currentV2V3Switch = itCachingV3Data.rvAsItEnabled;
        }
        return currentV2V3Switch;
    }

    public boolean getRvbAsItV1Enabled(){
        return this.itCachingV1Data.rvbAsItEnabled;
    }

    public boolean getRvbSwitchForItCachingV2OrV3() {
        // As with the RV switch, V3 overrides V2, and the result is false when neither is enabled.
        boolean currentV2V3Switch = false;
        if (isItCachingV2EnabledForUser()) {
            currentV2V3Switch = itCachingV2Data.rvbAsItEnabled;
        }
        if (isItCachingV3EnabledForUser()) {
            currentV2V3Switch = itCachingV3Data.rvbAsItEnabled;
        }
        return currentV2V3Switch;
    }

    public long getTimeSinceLastIT() {

        // Adds the app time saved at the last interstitial call to the time elapsed since the last
        // resume. For example, stored 30, resumed at 1000 and now at 1045 gives 75.
        long appTimeOnLastITCall = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_it");
        long lastAppResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        long currentTimeStamp = MediationUtil.getCurrentTimestamp();

        return appTimeOnLastITCall + (currentTimeStamp - lastAppResumeTime);
    }

    protected boolean isAnyAdAvailable(boolean validUserCheckRequired) {
        if (mediation.getMediationInitPending()) {
            return false;
        }

        // The unsorted eligible list is checked as a whole for availability.
        String adUnitsToComparePrice = getEligibleAdUnitNames();
        return decisionMaker.isAnyAdUnitAvailable(adUnitsToComparePrice, 1);
    }

    public boolean isAnyItCachingEnabled() {
        return itCachingV1EnabledForUser ||
                itCachingV2EnabledForUser ||
                itCachingV3EnabledForUser;
    }

    protected void sendITAvailableTrackingNative(String key, String value, String abGroup) {

        if (mediation.getMediationInitPending()) {
            return;
        }

        // willRefresh is reported with the tracking event and also decides whether the cool-down
        // is recomputed afterwards.
        boolean willRefresh = true;
        String[] adUnitsToShow = getItAdUnitsToSurface(true);
        if (adUnitsToShow.length == 0) {
            return;
        }
        String adUnitName = adUnitsToShow[0];

        int currentValue = -1;
        try {
            // A non-numeric value is mapped to -1, which also means "no value" in the checks
            // below.
            currentValue = Integer.parseInt(value);

        } catch (Exception exception){
            currentValue = -1;
        }

        // With a valid value, no refresh is needed when the imps-per-DAU rule is off or still
        // allows an interstitial.
        if (currentValue != -1 && (!mediation.getFeatureController().getItImprovement().getIsITImpsPerDauOn() || mediation.getFeatureController().getItImprovement().canShowITForITImpsPerDau(currentValue))) {
            willRefresh = false;
        }

        TrackingHandler.getInstance().sendAdAvailableTracking("interstitial", adUnitName, key, willRefresh, abGroup);

        if (currentValue != -1 && willRefresh) {
            // Cool-down becomes the configured improvement cool-down minus the value. For example,
            // 60 and 20 give 40.
            _coolDownTime = mediation.getFeatureController().getItImprovement().getItImprovementsCoolDownTime() - currentValue;
        }
    }

    protected void sendITGameViewRequestTrackingNative(String key) {

        if (mediation.getMediationInitPending()) {
            return;
        }

        String[] adUnitsToShow = getItAdUnitsToSurface(true);
        if (adUnitsToShow.length == 0) {
            return;
        }

        // Only the top-ranked unit, after weighted sorting, is reported for the game view request.
        String adUnitName = adUnitsToShow[0];
        TrackingHandler.getInstance().sendGameViewRequestTracking(adUnitName, "interstitial", key, 1);
    }


    protected void setItCachingV1Parameters(@NonNull MethodCall source) {

        // Marks V1 caching as enabled before reading the flags; a flag is true only when its
        // argument is exactly "1".
        setItCachingV1EnabledForUser(true);

        itCachingV1Data.rvAsItEnabled = Objects.equals(source.argument("rvEnabled"), "1");
        itCachingV1Data.rvbAsItEnabled = Objects.equals(source.argument("rvbEnabled"), "1");
        // Double.parseDouble throws on a missing or non-numeric multiplier, and the exception
        // leaves this method before itReloadSwitch is set.
        rvMultiplierValue = Double.parseDouble(source.argument("rvMultiplier"));
        rvbMultiplierValue = Double.parseDouble(source.argument("rvbMultiplier"));

        itReloadSwitch = Objects.equals(source.argument("itReloadSwitch"), "1");
    }

    public  void setItCachingV2Parameters( boolean rvAsItEnabled, double rvMultiplierValue, boolean rvbAsItEnabled, double rvbMultiplierValue){
        itCachingV2Data.rvAsItEnabled = rvAsItEnabled;
        itCachingV2Data.rvbAsItEnabled = rvbAsItEnabled;
        // The multipliers are shared by V1, V2 and V3, so whichever setter runs last decides the
        // weighting for all of them.
        this.rvMultiplierValue = rvMultiplierValue;
        this.rvbMultiplierValue = rvbMultiplierValue;
    }


    public  void setItCachingV3Parameters( boolean rvAsItEnabled, double rvMultiplierValue, boolean rvbAsItEnabled, double rvbMultiplierValue){
        itCachingV3Data.rvAsItEnabled = rvAsItEnabled;
        itCachingV3Data.rvbAsItEnabled = rvbAsItEnabled;
        // Like the V2 setter, this overwrites the shared multipliers used by getAdjustedCpm and
        // getMaxAvailableRevenueForPlacement.
        this.rvMultiplierValue = rvMultiplierValue;
        this.rvbMultiplierValue = rvbMultiplierValue;
    }

    public void setLastInterstitialShowTime() {
        this.lastInterstitialShowTime = MediationUtil.getCurrentTimestamp();
    }

    public void setTimeForNextInterstitial(String timestamp) {
        // Resets the reload count and re-applies the current time to the next ad before setting
        // the cool-down.
        setReloadCount(0);
        setTimeToNextItAd(timeToNextItAd);
        // Cool-down is the given timestamp minus now, narrowed to int. For example, 500 and 450
        // give 50. A non-numeric timestamp throws NumberFormatException.
        setUserCoolDownTime((int) (Long.parseLong(timestamp) - MediationUtil.getCurrentTimestamp()));
    }

    public boolean shouldShowHighestCpmAdUnit(){
        PostBidAds postBidAds = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds();
        // True when any caching version or post-bid interstitials are enabled; this is what turns
        // on CPM sorting.
        return isAnyItCachingEnabled() || postBidAds.isItEnabledForUser();
    }

    protected boolean showAnyAdAvailable() {

        if (mediation.getMediationInitPending()) {
            try {

                MaxAds maxAdsInstance = MaxAds.getInstance();
                Boolean adunitsComputed = maxAdsInstance.getAdUnitsComputed();
                Boolean maxInitComplete = maxAdsInstance.getMaxInitComplete();
                Track.trackCounter("ad_tracking_debug",
                        "INTERSTITIAL","show_status",
                        "","False",
                        (adunitsComputed ? "True" : "False") + "@" + (maxInitComplete ? "True" : "False")+ "@False@False@False"
                        ,"","","");
            } catch (Exception e) {
                Analytics.logException(e);
            }
            return false;
        }

        // Step1: get the list of adunits to watch out for
        String[] adUnitNames = getItAdUnitsToSurface(true);

        boolean anyAdAvailable = false;
        boolean isLoading = false;
        StringBuilder adAdunitPairs = new StringBuilder();

        if (adUnitNames.length == 0) {
            return false;
        }

        for (String adUnitName : adUnitNames) {
            // Pairs are appended with no separator between them, giving for example
            // "A@trueB@false".
            adAdunitPairs.append(adUnitName);
            boolean adUnitAvailable = decisionMaker.isAnyAdUnitAvailable(adUnitName, 1);
            adAdunitPairs.append(adUnitAvailable ? "@true" : "@false");

            try {
                AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName);

                if (adUnit != null) {
                    // isLoading and anyAdAvailable are OR-accumulated, so one loading or available
                    // unit makes the flag true.
                    isLoading = adUnit.getLoadInProgress() || isLoading;
                }
                anyAdAvailable = adUnitAvailable || anyAdAvailable;
            } catch (Exception exception) {
                Analytics.logException(exception);
            }
        }
        boolean shouldShowHighestCpmAdUnit = shouldShowHighestCpmAdUnit();
        Track.trackCounter("debug","interstitial", "view_request", shouldShowHighestCpmAdUnit ? "true" : "false", adAdunitPairs.toString(), "", "", "", "");


        // Step2: call decisionMaker to show one of these adunits
        boolean isAdShown = decisionMaker.showAnyAdUnitAvailable(adUnitNames, 1);

        // Step3: if no ad was shown schedule the next it call, else mark the app pause and track the show request
        if (isAdShown) {
            // After a successful show, the app pause is flagged as ad-caused and the show request
            // is tracked; otherwise the next interstitial call is scheduled.
            mediation.setIsAdAppPause(true, "INTERSTITIAL");
            ITAdOnTime itAdOnTime = mediation.getFeatureController().getItAdOnTime();
            itAdOnTime.sendShowRequestTracking(true);
        } else {
            checkAndScheduleNextItCall(true);
        }

        try {
            MaxAds maxAdsInstance = MaxAds.getInstance();
            Boolean adunitsComputed = maxAdsInstance.getAdUnitsComputed();
            Boolean maxInitComplete = maxAdsInstance.getMaxInitComplete();
            Track.trackCounter("ad_tracking_debug",
                    "INTERSTITIAL","show_status",
                    "",isAdShown ? "True" : "False",
                    (adunitsComputed ? "True" : "False") + "@" + (maxInitComplete ? "True" : "False")+ "@" + (anyAdAvailable ? "True" : "False") + "@"  + (isLoading ? "True" : "False") + "@"
                    ,"","","");
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return isAdShown;
    }

    public void showInterstitialRetry() {

        if (mediation.getMediationInitPending()) {
            return;
        }

        ViewFailRetry viewFailRetry = mediation.getFeatureController().getViewFailRetry();
        // Only one retry is made: the count is raised from 0 to 1 before showing again. Any later
        // failure, or a disabled switch, reports the failure and resets the count to 0.
        if (viewFailRetry.getViewFailItRetrySwitch() && viewFailRetry.getItRetryCount() <=0){
            viewFailRetry.setItRetryCount(viewFailRetry.getItRetryCount() + 1);
            showAnyAdAvailable();
        } else {
            mediation.updateForAdViewFail(1);
            viewFailRetry.setItRetryCount(0);
        }
    }

    public void updateUserCoolDownTimeNative(String key) {

        if (mediation.getMediationInitPending()) {
            return;
        }

        try{
            // Updates the cool-down only when the key parses as an int; otherwise the current
            // value is left in place.
            _coolDownTime = Integer.parseInt(key);
        }catch (Exception error){
            // invalid value, keep the current cool down time
        }
    }

}

/*
 * Manages the rewarded-video waterfall: it builds the colon-joined list of eligible ad unit names,
 * ranks them by CPM, reports availability and top CPM, shows an ad and decides whether a reward is
 * granted. Most queries start from getEligibleAdUnitNames, which is filtered by DecisionMaker, and
 * then look each name up in DecisionMaker to read its AdUnit. A pending cross-promo flag kept in
 * the ads-SDK init-delay feature links isAnyAdAvailable and showAnyAdAvailable: the first sets it
 * before mediation init is done, and the second consumes and clears it. A failed show can be
 * retried once through showRewardedVideoRetry before the failure is reported.
 */
package in.mellavo.admon.src.controller;

import io.flutter.plugin.common.MethodCall;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.feature.ViewFailRetry.ViewFailRetry;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.admon.src.xpromo.XpromoVideos;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MediationRvHandler extends MediationRvController {
    /**
     * Shared Mediation instance that supplies init state, feature switches and the app-pause and
     * view-fail hooks.
     */
    private final Mediation mediation;
    private final DecisionMaker decisionMaker;

    public MediationRvHandler(Mediation mediation) {
        this.mediation = mediation;
        // The DecisionMaker singleton is cached here; other methods reach it both through this
        // field and through DecisionMaker.getInstance().
        this.decisionMaker = DecisionMaker.getInstance();
    }

    /**
     * A reward is granted if the video was seen completely and at least 5 timestamp units passed,
     * or if 15 or more units passed whether it completed or not, or if it completed and the
     * mediation ad type is 1. Example: completed after 3 units with type 2 gives no reward, so the
     * game only gets the closed callback.
     */
    public void checkAndGrantReward(AdUnit adUnit) {
        long timeSpentWatchingAd = (MediationUtil.getCurrentTimestamp() - getVideoStartTime());

        if ((getVideoSeenCompletely() && timeSpentWatchingAd >= 5) || timeSpentWatchingAd >= 15 || (getVideoSeenCompletely() && adUnit.getMediationAdType() == 1))
        {
            // Both the completion flag and the start time are reset before tracking, so a repeated
            // call for the same view does not pass the check a second time.
            setVideoSeenCompletely(false);
            setVideoStartTime();
            // The tracking label has the form "<adUnitId>@<networkPlacement>".
            String adUnitIdWithPlacment = adUnit.getAdUnitId() + "@" + adUnit.getNetworkPlacement();
            TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "grant", adUnit.getAdReviewCreativeId(), adUnit.getNetworkServed(), adUnitIdWithPlacment);

            Mediation.getInstance().getUnifiedTracking().grantTracking(adUnit);
            AdsGameSpecific.grantVideoReward();
        } else {
            AdsGameSpecific.rewardedVideoClosed("");
        }
    }

    /**
     * Returns false as soon as any name has no AdUnit or has a psAdType other than 3. An empty
     * array returns true.
     */
    public boolean checkIfOnlyRewardedVideosReq(String[] possibleAdUnits)
    {
        for(int i=0;i<possibleAdUnits.length;++i)
        {
            String possibleAdUnit = possibleAdUnits[i];

            AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(possibleAdUnit);

            if(adUnit == null)
                return false;
            if(adUnit.getPsAdType() != 3)
                return false;
        }
        return true;
    }

    /**
     * Returns the eligible names, sorted by CPM only when RV caching or post-bid RV is on for the
     * user; otherwise they stay in waterfall order. Any exception is logged and the array is
     * returned in whatever order it had reached.
     */
    public String[] getAdUnitsToSurface(){
        String[] eligibleAdUnits= getEligibleAdUnitNames().split(":");

        try {
            boolean isPBRvValidForUser = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isRvEnabledForUser();

            if (isRvCachingEnabledForUser() || isPBRvValidForUser) {
                for (String possibleAdUnit : eligibleAdUnits) {
                    double adUnitCpm = (decisionMaker.getAdUnitForAdUnitName(possibleAdUnit) != null) ? decisionMaker.getAdUnitForAdUnitName(possibleAdUnit).getCpm() : 0d;
                }
                // highest cpm first
                Arrays.sort(eligibleAdUnits, (adUnitName1, adUnitName2) -> {
                    double cpm1 = decisionMaker.getAdUnitForAdUnitName(adUnitName1) != null ? decisionMaker.getAdUnitForAdUnitName(adUnitName1).getCpm() : 0d;
                    double cpm2 = decisionMaker.getAdUnitForAdUnitName(adUnitName2) != null ? decisionMaker.getAdUnitForAdUnitName(adUnitName2).getCpm() : 0d;
                    // The arguments are reversed to give a descending order. Names with no AdUnit
                    // count as CPM 0, and because the object sort is stable, ties keep their
                    // waterfall order.
                    return Double.compare(cpm2, cpm1);
                });
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

        return eligibleAdUnits;
    }

    /**
     * Returns "" while mediation init is pending. With caching off, it returns the first nonzero
     * CPM in list order; with caching on, it returns the highest. Units with zero CPM or no AdUnit
     * are skipped, so if none qualify the result is "0.0"; a CPM of 2.0 gives "2.0".
     */
    protected String getAnyAdUnitAvailableCpm() {
        if(mediation.getMediationInitPending())
            return "";

        String[] possibleAdUnits = getEligibleAdUnitNames().split(":");
        double cpmVal = 0d;
        for (String possibleAdUnit : possibleAdUnits) {

            AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(possibleAdUnit);

            if (adUnit == null || adUnit.getCpm() == 0d)
                continue;
            if (!isRvCachingEnabledForUser()) return adUnit.getCpm() + "";

            cpmVal = Double.max(cpmVal, adUnit.getCpm());
        }
        return cpmVal + "";
    }

    public String getDefaultRewardedAdUnitNames()
    {
        boolean isPBRvValidForUser = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isRvEnabledForUser();
        // The base rewarded waterfall holds four fixed names; REWARDED_PB is added after them when
        // post-bid RV is enabled.
        String adUnitNames = "VIDEO_1" + ":" + "VIDEO_2" + ":" + "VIDEO_3" + ":" + "RV_BACKFILL";

        //Check if pb rv enabled and add the rewarded_pb in the rv waterfall.
        if(isPBRvValidForUser){
            adUnitNames += (":" + "REWARDED_PB");
        }

        return adUnitNames;
    }

    public String getEligibleAdUnitNames()
    {
        // The order of steps is: defaults, then RV caching names from MaxAds, then the post-bid
        // names, and finally DecisionMaker drops any invalid names.
        String adUnitNames = getDefaultRewardedAdUnitNames();
        adUnitNames = MaxAds.getInstance().appendRvCachingAdUnitNames(adUnitNames);

        boolean isPBRvValidForUser = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isRvEnabledForUser();
        if(isPBRvValidForUser){
            adUnitNames += (":" + "REWARDED_PB");
        }
        // INTERSTITIAL_PB joins the rewarded list only when RV caching and post-bid interstitials
        // are both enabled for the user.
        if (Mediation.getInstance().getMediationRvHandler().isRvCachingEnabledForUser()) {
            boolean isPBValidForUser = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isItEnabledForUser();
            if (isPBValidForUser) {
                adUnitNames += (":" + "INTERSTITIAL_PB");
            }
        }
        return DecisionMaker.getInstance().filterInvalidAdUnitNames(adUnitNames);
    }

    /**
     * Each entry in the CPM-sorted list gets its CPM appended in US-locale six-decimal form, for
     * example "VIDEO_1" with CPM 12.5 becomes "VIDEO_1:12.500000". Names with no AdUnit get ":0".
     */
    public String [] getEligibleSortedAdUnitCpmArray(boolean isNative)
    {
        String [] eligibleRvOrNativeArray = getAdUnitsToSurface();



        for (int i = 0; i < eligibleRvOrNativeArray.length; i++)
        {
            AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(eligibleRvOrNativeArray[i]);
            if (adUnit == null)
            {
                eligibleRvOrNativeArray[i] += (":" + 0);
            }
            else
            {
                eligibleRvOrNativeArray[i] += (":" + String.format(Locale.US, "%.6f", adUnit.getCpm()));
            }
        }

        return eligibleRvOrNativeArray;
    }

    public Double getMaxAvailableRevenueForPlacement() {

        try {
            ArrayList<String> possibleAdUnits = new ArrayList<>(Arrays.asList(getEligibleAdUnitNames().split(":")));
            double maxProgCpm = 0d;

            for (String possibleAdUnit : possibleAdUnits) {
                AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(possibleAdUnit);
                if (adUnit != null) {
                    maxProgCpm = Math.max(maxProgCpm, adUnit.getCpm());
                }
            }
            // The highest CPM is divided by 1000 to give revenue per single impression, so a CPM
            // of 12.5 returns 0.0125. Any exception returns 0.
            return maxProgCpm / 1000.0d;
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return 0d;
    }

    public long getTimeSinceLastRv(){
        long savedTimestamp = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_rv");
        long lastAppResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        // The stored total is added to the time elapsed since the last app resume, so the value
        // keeps growing during the current session.
        return (savedTimestamp + (MediationUtil.getCurrentTimestamp() - lastAppResumeTime));
    }

    public boolean isAnyAdAvailable (boolean isRewardedVideo)
    {
        // Before mediation init is done, a cross-promo video can stand in for an ad when the
        // init-delay and cross-promo switches are both on. Its result is stored so that
        // showAnyAdAvailable can use it later.
        if (!mediation.getMediationInitDone())
        {
            boolean canShowPspnAd = false;
            if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit() && mediation.getFeatureController().getAdsSdkInitDelay().getPspnFlowSwitch()) {
                XpromoVideos xpromoVideos = XpromoVideos.getInstance();
                canShowPspnAd = xpromoVideos.isAvailable(isRewardedVideo);
                mediation.getFeatureController().getAdsSdkInitDelay().setCanShowPspnAd(canShowPspnAd);
            }

            if(isRewardedVideo){
                mediation.getFeatureController().getAdsSdkInitDelay().setRewardedVideoAttempted(true);
                mediation.getFeatureController().getAdsSdkInitDelay().checkAdsSdkInitDelay();
            }

            // Once cross-promo is available or init has been attempted, the result depends only on
            // cross-promo. Otherwise the method falls through to the normal waterfall check.
            if(canShowPspnAd || mediation.getMediationInitAttempted()){
                return canShowPspnAd;
            }
        }else{
            // After init, a cross-promo flag still pending from earlier reports true even if no ad
            // unit is loaded.
            if (mediation.getFeatureController().getAdsSdkInitDelay().getCanShowPspnAd()) {
                return true;
            }
        }

        String eligibleAdUnitNames = getEligibleAdUnitNames();
        return decisionMaker.isAnyAdUnitAvailable(eligibleAdUnitNames, 3);
    }

    /**
     * Turns caching on for the user unconditionally, then reads the reload and
     * interstitial-inclusion switches from the call arguments.
     */
    protected void setRvCachingParameters(MethodCall argumentSource) {
        setRvCachingEnabledForUser(true);
        setRewardedVideoReloadSwitch(argumentSource);
        setInterstitialInclusionSwitch(argumentSource);
    }

    protected boolean showAnyAdAvailable() {
        boolean isRewardedAvailable = false;
        String possibleAdUnits = getEligibleAdUnitNames();

        isRewardedAvailable = decisionMaker.isAnyAdUnitAvailable(possibleAdUnits, 3);

        int hasAnyRewardedLoadInProgress = 0;

        // Cross-promo is shown only when the flag is set and no rewarded unit is available. In
        // both branches the flag and the cross-promo switch are cleared, so the fallback is used
        // at most once.
        if(mediation.getFeatureController().getAdsSdkInitDelay().getCanShowPspnAd() && !isRewardedAvailable)
        {
            XpromoVideos.getInstance().show();
            mediation.getFeatureController().getAdsSdkInitDelay().setPspnFlowSwitch(0);
            mediation.getFeatureController().getAdsSdkInitDelay().setCanShowPspnAd(false);
            return true;
        }else if (mediation.getFeatureController().getAdsSdkInitDelay().getCanShowPspnAd()) {
            mediation.getFeatureController().getAdsSdkInitDelay().setPspnFlowSwitch(0);
            mediation.getFeatureController().getAdsSdkInitDelay().setCanShowPspnAd(false);
        }

        String[] possibleAdUnitList = getAdUnitsToSurface();

        try {
            if (isRvCachingEnabledForUser()) {
                for (String possibleAdUnit : possibleAdUnitList) {
                    double adUnitCpm = (decisionMaker.getAdUnitForAdUnitName(possibleAdUnit) != null) ? decisionMaker.getAdUnitForAdUnitName(possibleAdUnit).getCpm() : 0d;
                }
                // highest cpm first
                Arrays.sort(possibleAdUnitList, (adUnitName1, adUnitName2) -> {
                    double cpm1 = decisionMaker.getAdUnitForAdUnitName(adUnitName1) != null ? decisionMaker.getAdUnitForAdUnitName(adUnitName1).getCpm() : 0d;
                    double cpm2 = decisionMaker.getAdUnitForAdUnitName(adUnitName2) != null ? decisionMaker.getAdUnitForAdUnitName(adUnitName2).getCpm() : 0d;
                    return Double.compare(cpm2, cpm1);
                });
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }

        try
        {
            // The load-in-progress check only feeds the debug tracking below; it does not change
            // which unit is shown.
            for (String adUnitName : possibleAdUnitList) {
                AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName);
                if(adUnit != null)
                    if(adUnit.getLoadInProgress())
                        hasAnyRewardedLoadInProgress = 1;
            }
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }

        // DecisionMaker is handed the CPM-ordered list and tries to show a unit of type 3.
        boolean isRewardedShown = decisionMaker.showAnyAdUnitAvailable(possibleAdUnitList, 3);

        if(isRewardedShown)
            mediation.setIsAdAppPause(true, "REWARDED");

        try
        {
            MaxAds maxAds = MaxAds.getInstance();
            // The detail field joins four flags with "@": MaxAds units computed, MaxAds init
            // complete, rewarded available before the show, and any load in progress.
            Track.trackCounter("ad_tracking_debug", "REWARDED", "show_status", "", isRewardedShown? "True" : "False", (maxAds.getAdUnitsComputed() ? "True" : "False") + "@" + (maxAds.getMaxInitComplete() ? "True" : "False") + "@" + (isRewardedAvailable ? "True" : "False") + "@" + (hasAnyRewardedLoadInProgress == 1 ? "True" : "False") + "@", "", "", "");
        }
        catch (Exception e)
        {
            Analytics.logException(e);
        }
        return isRewardedShown;
    }

    public void showRewardedVideoRetry() {
        ViewFailRetry viewFailRetry = mediation.getFeatureController().getViewFailRetry();
        // A failed view is retried once, while the retry count is still zero and the switch is on.
        // The next failure reports type 3 to Mediation and resets the count for the next ad.
        if(viewFailRetry.getViewFailRvRetrySwitch() && viewFailRetry.getRvRetryCount() <= 0) {
            viewFailRetry.setRvRetryCount(viewFailRetry.getRvRetryCount() + 1);
            showAnyAdAvailable();
        }
        else {
            mediation.updateForAdViewFail(3);
            viewFailRetry.setRvRetryCount(0);
        }
    }

    /**
     * Adds "maxRvCpm", the highest CPM among the eligible units, to the given object and returns
     * that same object. The key is added only when the base unit is an interstitial shown as
     * rewarded video or the name is VIDEO_1, VIDEO_2 or RV_BACKFILL. An unknown unit ID returns
     * the data unchanged.
     */
    public JSONObject getRewardedCpmComparisonData(JSONObject data, String adunitId, String adName) {
        try {
            AdUnit baseAdUnit = decisionMaker.getAdUnitForAdUnitId(adunitId);

            if(baseAdUnit == null)
                return data;

            String possibleAdUnits = getEligibleAdUnitNames();
            String[] possibleAdUnitList = possibleAdUnits.split(":");

            double max_rv_fill_cpm = 0d;

            for (String adUnitName : possibleAdUnitList)
            {
                AdUnit adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName);
                if (adUnit == null)
                    continue;

                max_rv_fill_cpm = Math.max(max_rv_fill_cpm, adUnit.getCpm());
            }

            if(baseAdUnit.isInterstitialShownAsRewardedVideo() ||
                    (adName.equals("VIDEO_1") || adName.equals("VIDEO_2") || adName.equals("RV_BACKFILL")))
                data.put("maxRvCpm", max_rv_fill_cpm);
        } catch (JSONException e) {
            Analytics.logException(e);
            e.printStackTrace();
        }
        return data;
    }
}

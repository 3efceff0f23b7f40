/*
 * Keeps process-wide lists of MAX ad unit ids for banner, interstitial, video and app-open ads,
 * seeded from defaults and replaceable from a JSON payload, and uses them to decide which ad units
 * may be initialized. The lists and the eligibility flag are static, so every instance reads and
 * writes the same state. init turns the gate on, updateAdUnitsData refills the lists,
 * getAdUnitIdsData returns the combined ids, and checkAndVerifyAdUnit filters single ids. While
 * the gate is off, every id passes. Once it is on, only ids held in one of the four lists pass.
 */
package in.mellavo.admon.src.admonNetwork.max.features.selectiveInit;

import in.mellavo.Constants;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.controller.GameSpecificAdmonCallback;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import adunits.AppOpenAdUnitIds;
import adunits.BannerAdUnitIds;
import adunits.InterstitialAdUnitIds;

public class SelectiveInit {

    private final Mediation mediation;
    private final MaxAds maxAds;
    /**
     * Private, and only init assigns it, always to true, so once set it stays true for the life of
     * the process.
     */
    private static boolean featureEligibility = false;
    /**
     * Starts with the default ids so there is data before any remote payload arrives. It is not
     * final because updateCachingData's result is assigned back to it.
     */
    private static List<String> bannerAdUnitIdsData = new ArrayList<>(BannerAdUnitIds.getAdUnitIds(Constants.APPLOVIN_MAX_BANNER));
    private static List<String> interstitialAdUnitIdsData = new ArrayList<>(InterstitialAdUnitIds.getAdUnitIds(Constants.APPLOVIN_MAX_INTERSTITIAL));
    /**
     * The reference is final, but the contents are still cleared and refilled like the other
     * lists. It holds the three video ids and the rewarded backfill id.
     */
    private static final List<String> videoAdUnitIdsData = new ArrayList<>(Arrays.asList(Constants.APPLOVIN_MAX_VIDEO_1, Constants.APPLOVIN_MAX_VIDEO_2, Constants.APPLOVIN_MAX_VIDEO_3, Constants.APPLOVIN_MAX_RV_BACKFILL));
    private static List<String> appOpenAdUnitIdsData = new ArrayList<>(AppOpenAdUnitIds.getAdUnitIds(Constants.APPLOVIN_MAX_APP_OPEN));

    public SelectiveInit(Mediation mediation, MaxAds maxAds){
        this.mediation = mediation;
        this.maxAds = maxAds;
    }

    /**
     * Runs only after the payload has parsed as JSON, so a malformed payload keeps the previous
     * lists. Clearing makes a new payload replace the old ids instead of adding to them.
     */
    private void clearExistingData() {
        bannerAdUnitIdsData.clear();
        interstitialAdUnitIdsData.clear();
        videoAdUnitIdsData.clear();
        appOpenAdUnitIdsData.clear();
    }

    /**
     * Drops blank and whitespace-only ids so they are never returned for initialization.
     */
    private void sanitizeAdUnitsData() {
        bannerAdUnitIdsData.removeIf(s -> s.trim().isEmpty());
        interstitialAdUnitIdsData.removeIf(s -> s.trim().isEmpty());
        videoAdUnitIdsData.removeIf(s -> s.trim().isEmpty());
        appOpenAdUnitIdsData.removeIf(s -> s.trim().isEmpty());
    }

    /**
     * Returns the list unchanged if jsonData fails validation. Otherwise it clears the list after
     * parsing and adds every value of the object that passes validation, ignoring the keys. An
     * exception thrown partway through the loop leaves only the ids added so far.
     */
    private List<String> updateCachingData(List<String> adUnitIdsData, String jsonData) {
        if (!MediationUtil.isAdUnitIdDataValid(jsonData)) {
            return adUnitIdsData;
        }

        try {
            JSONObject multipleIntJsonObj = new JSONObject(jsonData);
            adUnitIdsData.clear();
            Iterator<String> keys = multipleIntJsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (MediationUtil.isAdUnitIdDataValid(multipleIntJsonObj.getString(key))) {
                    adUnitIdsData.add(multipleIntJsonObj.getString(key));
                }
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return adUnitIdsData;
    }

    /**
     * This function checks whether the selectiveInitData contains the adUnitId or not and decides whether to allow the init or not.
     * @param adUnitId from the ad
     */
    public boolean checkAndVerifyAdUnit(String adUnitId) {
        // With the feature off, every ad unit is allowed.
        if(!featureEligibility){
            return true;
        }

        // An id found in none of the four lists is refused and counted under the "skip" tracker.
        boolean allowTheInit = bannerAdUnitIdsData.contains(adUnitId) || interstitialAdUnitIdsData.contains(adUnitId) || videoAdUnitIdsData.contains(adUnitId) || appOpenAdUnitIdsData.contains(adUnitId);
        if(!allowTheInit){
            Track.trackCounter("ad_tracking_debug", "selective_init", "skip", adUnitId, "", "" ,"", "", "");
        }
        return allowTheInit;
    }

    /**
     * Concatenates the lists in a fixed order: banner, interstitial, video, then app open.
     * Duplicates across lists are kept. App-open ids are added only when the app-open handler
     * reports experiment eligibility.
     */
    public List<String> getAdUnitIdsData(){
        sanitizeAdUnitsData();

        List<String> initializeAdUnits = new ArrayList<>();
        if (!bannerAdUnitIdsData.isEmpty()) {
            initializeAdUnits.addAll(bannerAdUnitIdsData);
        }
        if (!interstitialAdUnitIdsData.isEmpty()) {
            initializeAdUnits.addAll(interstitialAdUnitIdsData);
        }
        if (!videoAdUnitIdsData.isEmpty()) {
            initializeAdUnits.addAll(videoAdUnitIdsData);
        }
        if (!appOpenAdUnitIdsData.isEmpty() && mediation.getMediationAoHandler().getAppOpenExpEligible()) {
            initializeAdUnits.addAll(appOpenAdUnitIdsData);
        }
        new StringBuilder().append("mediation log: max: feature: selectiveInit: finalAdUnitIdsData to be initialized ")
                .append(initializeAdUnits);
        return initializeAdUnits;
    }

    public boolean getSelectiveInitFeatureEligibility(){
        return featureEligibility;
    }

    /**
     * The gate needs the callback flag and an experiment variant other than 0. Variant 0 is the
     * control group and leaves the flag as it was; any other value, such as 1 or 2, turns it on.
     */
    public void init() {
        boolean isSelectiveInitFeatureEnabled = mediation.gameSpecificAdmonCallback != null && mediation.gameSpecificAdmonCallback.getIsSelectiveInitFeatureEnabled();

        if (!isSelectiveInitFeatureEnabled) {
            return;
        }

        final String EXP_NAME = "admon_selective_init_new";
        int experimentVariant = mediation.gameSpecificAdmonCallback.getExperimentVariant(EXP_NAME);
        switch (experimentVariant) {
            case 0: // 0 means in control group
                return;
        }

        // Selective init
        featureEligibility = true;
    }

    public void updateAdUnitsData(String adUnitsJsonData) {
        // A null or invalid string, or "{}", leaves the existing lists untouched.
        if(!MediationUtil.isStringValid(adUnitsJsonData) || adUnitsJsonData.equals("{}")){
            return;
        }

        try{
            JSONObject selectiveInitData = new JSONObject(adUnitsJsonData);
            // Every list is emptied first, so a format missing from the payload ends up empty. For
            // example, {"BANNER":"b1"} leaves the interstitial, video and app-open lists empty,
            // and their ids then fail checkAndVerifyAdUnit once the gate is on.
            clearExistingData();
            Iterator<String> adUnitTypes = selectiveInitData.keys();
            while(adUnitTypes.hasNext()){
                String type = adUnitTypes.next();
                String adUnitId = selectiveInitData.getString(type);
                // Each recognised key adds one id to its format's list, and a value that fails
                // validation is replaced by that format's default constant. Unrecognised keys are
                // ignored.
                switch (type){
                    case "APP_OPEN":
                        if(!MediationUtil.isAdUnitIdDataValid(adUnitId)){
                            adUnitId = Constants.APPLOVIN_MAX_APP_OPEN;
                        }
                        appOpenAdUnitIdsData.add(adUnitId);
                        break;
                    case "BANNER":
                        if(!MediationUtil.isAdUnitIdDataValid(adUnitId)){
                            adUnitId = Constants.APPLOVIN_MAX_BANNER;
                        }
                        bannerAdUnitIdsData.add(adUnitId);
                        break;
                    case "INTERSTITIAL":
                        if(!MediationUtil.isAdUnitIdDataValid(adUnitId)){
                            adUnitId = Constants.APPLOVIN_MAX_INTERSTITIAL;
                        }
                        interstitialAdUnitIdsData.add(adUnitId);
                        break;
                    case "RV_BACKFILL":
                        if(!MediationUtil.isAdUnitIdDataValid(adUnitId)){
                            adUnitId = Constants.APPLOVIN_MAX_RV_BACKFILL;
                        }
                        videoAdUnitIdsData.add(adUnitId);
                        break;
                    case "VIDEO_1":
                        if(!MediationUtil.isAdUnitIdDataValid(adUnitId)){
                            adUnitId = Constants.APPLOVIN_MAX_VIDEO_1;
                        }
                        videoAdUnitIdsData.add(adUnitId);
                        break;
                    case "VIDEO_2":
                        if(!MediationUtil.isAdUnitIdDataValid(adUnitId)){
                            adUnitId = Constants.APPLOVIN_MAX_VIDEO_2;
                        }
                        videoAdUnitIdsData.add(adUnitId);
                        break;
                    case "VIDEO_3":
                        if(!MediationUtil.isAdUnitIdDataValid(adUnitId)){
                            adUnitId = Constants.APPLOVIN_MAX_VIDEO_3;
                        }
                        videoAdUnitIdsData.add(adUnitId);
                        break;
                }
            }
            // The MULTIPLE_* keys are handled after the single-id loop. When their payload is
            // valid, updateCachingData clears the list and replaces the single id with the
            // multiple-caching ids.
            if(maxAds.getMaxMediationBannerHandler().isMultipleBannerCachingOn() && selectiveInitData.has("MULTIPLE_BANNER")) {
                bannerAdUnitIdsData = updateCachingData(bannerAdUnitIdsData, selectiveInitData.getString("MULTIPLE_BANNER"));
            }

            if(maxAds.getMaxMediationInterstitialHandler().isCachingMultipleInterstitialsOn() && selectiveInitData.has("MULTIPLE_INTERSTITIAL")) {
                interstitialAdUnitIdsData = updateCachingData(interstitialAdUnitIdsData, selectiveInitData.getString("MULTIPLE_INTERSTITIAL"));
            }

            if(maxAds.isMultipleAppOpenCachingOn() && selectiveInitData.has("MULTIPLE_APPOPEN")) {
                appOpenAdUnitIdsData = updateCachingData(appOpenAdUnitIdsData, selectiveInitData.getString("MULTIPLE_APPOPEN"));
            }

        }
        catch(Exception e){
            // An exception raised after clearExistingData leaves the lists holding only what was
            // added before the failure.
            Analytics.logException(e);
            new StringBuilder().append("mediation log: max: feature: selectiveInit: - Unable to parse as json - ")
                    .append(e.getMessage());
        }
    }

    /**
     * Sends one counter event naming the mode and each list joined with "@". For example,
     * ["a","b"] becomes "a@b". App-open ids are reported only when the app-open experiment is
     * eligible.
     */
    public void sendTracking(){
        boolean selectiveInitTrackerEnabled = mediation.gameSpecificAdmonCallback.getIsSelectiveInitFeatureEnabled();

        if (!selectiveInitTrackerEnabled) {
            return;
        }

        try{
            Track.trackCounter("ad_tracking_max", "selective_init", featureEligibility ? "selective_init" : "normal_init", String.join("@", bannerAdUnitIdsData), String.join("@", interstitialAdUnitIdsData), String.join("@", videoAdUnitIdsData) , mediation.getMediationAoHandler().getAppOpenExpEligible() ? String.join("@", appOpenAdUnitIdsData) : "" , "","");
        }catch(Exception e){
            Analytics.logException(e);
        }
    }
}

/*
 * Routes ad work between the mediation sources through one shared instance. Lifecycle, consent and
 * init calls go to MaxAds, and resume, pause and consent also go to the OdeeoAds and EvtaVioAds
 * audio singletons. Lookups by ad unit name or id search the banner, interstitial, rewarded and
 * app-open models held by Mediation, then the two audio models owned here. Show, availability,
 * request and init calls switch on the unit's mediation source. The SDK callbacks (loaded, load
 * failed, displayed, display failed, clicked, hidden, revenue paid) find the unit by id, update
 * its state, send tracking and then branch on the unit's ad type and its current placement. That
 * placement is set in showAnyAdUnitAvailable before the show, and the later callbacks read it.
 */
package in.mellavo.admon.src.model;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.mellavo.AdsGameSpecific;
import in.mellavo.Constants;
import in.mellavo.admon.DecisionMakerInterFace;
import in.mellavo.admon.audio.AudioController;
import in.mellavo.admon.audio.evtaVioAds.EvtaVioAds;
import in.mellavo.admon.audio.odeeo.OdeeoAds;
import in.mellavo.admon.model.adTypeModel.AudioAdRewardedModel;
import in.mellavo.admon.model.adTypeModel.AudioAdSkippableModel;
import in.mellavo.admon.model.adTypeModel.BannerAdModel;
import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adTypeModel.RewardedAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.model.adUnitModel.AdUnitBanner;
import in.mellavo.admon.model.adUnitModel.AdUnitIt;
import in.mellavo.admon.model.adUnitModel.AdUnitRv;
import in.mellavo.admon.src.admonNetwork.max.MaxAds;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.videos.MaxMediationRewardedVideos;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.controller.MediationRvHandler;
import in.mellavo.admon.src.controller.TrackingHandler;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PsXpromoAdsManager;
import in.mellavo.common.Track;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the single instance through getInstance. It owns the audio ad models and the audio
 * controller. Everything else is read from the Mediation, MaxAds and audio singletons on each
 * call, so this class keeps no copy of their state.
 */
public class DecisionMaker implements DecisionMakerInterFace {
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static DecisionMaker decisionMaker;
    /**
     * The skippable and rewarded audio models live here, not in Mediation. Both lookups by name
     * and by id search them last, and onMediationSdkInitialized passes each SDK init to both.
     */
    private final AudioAdSkippableModel audioAdSkippableModel = new AudioAdSkippableModel();
    private final AudioAdRewardedModel audioAdRewardedModel = new AudioAdRewardedModel();
    /**
     * Supplies the eligible and CPM-sorted audio ad unit names for placement 6 and for ad types 7
     * and 8.
     */
    private final AudioController audioController = new AudioController();
    /**
     * Sources 2 and 7 are the ones routed to OdeeoAds and EvtaVioAds in this class. Callers use
     * this check to skip force-close time, retry counting, load status and client revenue for
     * audio.
     */
    public boolean getIsAdMediationSourceIsAudio(int mediationSource){
        return mediationSource == 2 || mediationSource == 7;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DecisionMaker(){

    }

    public static DecisionMaker getInstance() {
        if (decisionMaker == null) {
            decisionMaker = new DecisionMaker();
        }
        return decisionMaker;
    }

    /**
     * The ads SDK from the feature controller is initialized first, then MaxAds, with the flag
     * passed through unchanged.
     */
    public void initProvider(boolean initMaxSeparately){
        Mediation.getInstance().getFeatureController().getAdsSdk().initialize();
        MaxAds.getInstance().init(initMaxSeparately);
    }
    @Override
    public void postBidInitComplete(){
        Mediation.getInstance().getInterstitialAdModel().initPostBidAdUnits();
        Mediation.getInstance().getRewardedAdModel().initPostBidAdUnits();
    }
    /**
     * Low-memory handling is passed to MaxAds only, not to the audio SDKs.
     */
    public void handleOnLowMemoryWarning(){
        MaxAds.getInstance().handleOnLowMemoryWarning();
    }
    public void checkAndInitAppOpenAds(){
        MaxAds.getInstance().checkAndInitAppOpenAds();
    }

    /**
     * Runs the ads SDK initialize first, as revokeConsent does. The flag reaches MaxAds only; the
     * two audio SDKs get a grant call with no argument.
     */
    public void grantConsent(boolean isConsentGranted){
        Mediation.getInstance().getFeatureController().getAdsSdk().initialize();
        MaxAds.getInstance().grantConsent(isConsentGranted);
        OdeeoAds.INSTANCE.grantConsent();
        EvtaVioAds.INSTANCE.grantConsent();
    }

    /**
     * Mirrors grantConsent. The audio SDKs' revokeConsent runs whatever isConsentRevoked holds,
     * because only MaxAds receives the flag.
     */
    public void revokeConsent(boolean isConsentRevoked){
        Mediation.getInstance().getFeatureController().getAdsSdk().initialize();
        MaxAds.getInstance().revokeConsent(isConsentRevoked);
        OdeeoAds.INSTANCE.revokeConsent();
        EvtaVioAds.INSTANCE.revokeConsent();
    }

    /**
     * Returns whatever MaxAds reports for the Flutter method call; this class does not look inside
     * the call.
     */
    public boolean handleDartCall(MethodCall obj){
        return MaxAds.getInstance().handleDartCall(obj);
    }

    /**
     * The mediation uid and session data are held by MaxAds, and these methods only forward to it.
     */
    public void setMediationUid(String mediationUid){
        MaxAds.getInstance().setMediationUid(mediationUid);
    }
    public JSONObject getSessionData(JSONObject sessionData){
        return MaxAds.getInstance().getSessionData(sessionData);
    }
    /**
     * The per-ad-type loaded counts come straight from MaxAds, which defines the array layout.
     */
    public int[] getAdUnitsLoadedForAllAdTypes(){
        return MaxAds.getInstance().getAdUnitsLoadedForAllAdTypes();
    }


    public void updateSessionDataReceivedFromDart(MethodCall obj){
        MaxAds.getInstance().updateSessionDataReceivedFromDart(obj);
    }

    public void onCreate(){
        MaxAds.getInstance().onCreate();
    }
    public void onStart(){
        MaxAds.getInstance().onStart();
    }
    /**
     * Resume and pause also reach both audio SDKs. onCreate, onStart, onStop, onRestart, onDestroy
     * and onBackPressed go to MaxAds only.
     */
    public void onResume(){
        MaxAds.getInstance().onResume();
        OdeeoAds.INSTANCE.onResume();
        EvtaVioAds.INSTANCE.onResume();
    }
    public void onPause(){
        MaxAds.getInstance().onPause();
        OdeeoAds.INSTANCE.onPause();
        EvtaVioAds.INSTANCE.onPause();
    }
    public void onStop(){
        MaxAds.getInstance().onStop();
    }
    public void onRestart(){
        MaxAds.getInstance().onRestart();
    }
    public void showMediationDebugger(){
        MaxAds.getInstance().showMediationDebugger();
    }

    public void onDestroy(){
        MaxAds.getInstance().onDestroy();
    }
    public void onBackPressed(){
        MaxAds.getInstance().onBackPressed();
    }
    /**
     * Merges the four Mediation models' name maps in the order rewarded, app-open, interstitial,
     * banner. A name found in several maps keeps the unit put last, so the banner entry wins. The
     * audio models are not included. Passing -1 returns the whole merged map; any other value
     * keeps only the units whose mediation source equals it. For example, 1 keeps the units that
     * showAnyAdUnitAvailable routes to MaxAds.
     */
    public HashMap<String, AdUnit> getAdUnitsByName(int mediationSource){

        HashMap<String, AdUnit> allMap = new HashMap<>();
        allMap.putAll(Mediation.getInstance().getRewardedAdModel().getNameToAdUnitMap());
        allMap.putAll(Mediation.getInstance().getAppOpenAdModel().getNameToAdUnitMap());
        allMap.putAll(Mediation.getInstance().getInterstitialAdModel().getNameToAdUnitMap());
        allMap.putAll(Mediation.getInstance().getBannerAdModel().getNameToAdUnitMap());

        // -1 means every source; filterInvalidAdUnitNames relies on this to test names against all
        // four models.
        if(mediationSource == -1){
            return allMap;
        }

        HashMap<String, AdUnit> mediationSourceAdUnits = new HashMap<>();
        for(String adUnitName : allMap.keySet()){
            AdUnit adUnit = allMap.get(adUnitName);
            // Null entries are dropped in a filtered result but stay in the -1 result.
            if( adUnit != null && adUnit.getMediationSource() == mediationSource) {
                mediationSourceAdUnits.put(adUnitName, adUnit);
            }
        }
        return mediationSourceAdUnits;
    }

    /**
     * Session-start tracking is sent right after each ad unit update, once MaxAds has applied the
     * new string.
     */
    public void updateAdUnits(String adUnitsString){
        MaxAds.getInstance().updateAdUnits(adUnitsString);
        sendSessionStartUnifiedTracking();
    }

    /**
     * initCallback runs before placementTypeInfo. The three flags are read at call time from the
     * selective-init, custom-ad-unit and audio feature state.
     */
    public void sendSessionStartUnifiedTracking(){
        Mediation.getInstance().getUnifiedTracking().initCallback();

        boolean selectiveInitEnabled = MaxAds.getInstance().getMaxFeatureControllerInstance().getSelectiveInitInstance().getSelectiveInitFeatureEligibility();
        boolean customAdUnitEnabledForUser = MaxAds.getInstance().getCustomAdUnitInitInstance().getCustomAdUnitEnabledForUser();

        // isFeatureOnForTheUser returns an int. Only 1 counts as enabled; every other value counts
        // as off.
        boolean audioAdEnabledForUser = (AudioAdHandler.isFeatureOnForTheUser() == 1);

        Mediation.getInstance().getUnifiedTracking().placementTypeInfo(selectiveInitEnabled,
                customAdUnitEnabledForUser,
                audioAdEnabledForUser);
    }

    @Override
    public String getAdUnitsForAdType(int adType){
        Mediation mediation = Mediation.getInstance();
        Set<String> adUnitsForAdType = new HashSet<>();
        switch(adType){
            case 1:
                // keySet is a view of the model's map rather than a copy; it is only read here.
                adUnitsForAdType = mediation.getInterstitialAdModel().getNameToAdUnitMap().keySet();
                break;

            case 3:
                adUnitsForAdType = mediation.getRewardedAdModel().getNameToAdUnitMap().keySet();
                break;

            case 4:
                adUnitsForAdType = mediation.getAppOpenAdModel().getNameToAdUnitMap().keySet();
                break;

            case 2:
                adUnitsForAdType = mediation.getBannerAdModel().getNameToAdUnitMap().keySet();
                break;
            case 8:
                String skippableLog = "mediation log: adtype = skippable" + DecisionMaker.getInstance().getAudioController().getEligibleAdUnitNamesOnAdType("SK");
                // Wrapped in a new HashSet, which also drops duplicate names from the controller's
                // result.
                adUnitsForAdType = new HashSet<>(DecisionMaker.getInstance().getAudioController().getEligibleAdUnitNamesOnAdType("SK"));
                break;
            case 7:
                String rewardedLog = "mediation log: adtype = rewarded" + DecisionMaker.getInstance().getAudioController().getEligibleAdUnitNamesOnAdType("RA");
                adUnitsForAdType = new HashSet<>(DecisionMaker.getInstance().getAudioController().getEligibleAdUnitNamesOnAdType("RA"));

            default:
                break;
        }
        String returnStr = "";
        if(!adUnitsForAdType.isEmpty()){
            returnStr = String.join(":", adUnitsForAdType);
        }

        return returnStr;
    }

    /**
     * Uses the same order as initProvider: the ads SDK initialize first, then the MaxAds default
     * mediation init.
     */
    public void initMediationDefault(){
        Mediation.getInstance().getFeatureController().getAdsSdk().initialize();
        MaxAds.getInstance().initMediationDefault();
    }
    /**
     * Tells the game callback that native init is done before any unit is built. The fixed units
     * below are created only when hadLimitedAd is true or the limited-ad-types init feature is off
     * for the user. Otherwise this method only sends the callback.
     */
    public void initAdUnitMaps(boolean hadLimitedAd){
        Mediation.getInstance().gameSpecificAdmonCallback.makeNativeInitDoneCall();

        // Example: hadLimitedAd false with the feature on for the user skips every initAdUnit call
        // below.
        if(hadLimitedAd || !Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().isLimitedAdTypesInitFeatureOnForUser()) {
            /*
                Interstitials init begin
             */

            AdUnitIt itMon = new AdUnitIt(1, "INTERSTITIAL", 1, Constants.APPLOVIN_MAX_INTERSTITIAL, "interstitial", "max_vi", 1, 1);
            // Registered on the shared MaxMediationInterstitials instance; the constructor
            // arguments are kept exactly as given.
            MaxMediationInterstitials.maxITObj.initAdUnit(itMon);

            /*
                Interstitials init end
             */

            /*
                Banners init begin
             */

            AdUnitBanner expressBanMon = new AdUnitBanner(3, "BANNER", 2, Constants.APPLOVIN_MAX_BANNER, "banner", "max_banner", 2, 1);
            MaxMediationBanners.maxBNObj.initAdUnit(expressBanMon);

            /*
                Banners init end
             */

            /*
                Rewarded Videos init begin
             */

            AdUnitRv rv1Mon = new AdUnitRv(0, "VIDEO_1", 3, Constants.APPLOVIN_MAX_VIDEO_1, "w2e", "max_1", 3, 1);
            // Two rewarded units, one for each video constant, are registered on the same shared
            // rewarded instance.
            MaxMediationRewardedVideos.maxRVObj.initAdUnit(rv1Mon);

            AdUnitRv rv2Mon = new AdUnitRv(5, "VIDEO_2", 3, Constants.APPLOVIN_MAX_VIDEO_2, "w2e", "max_2", 3, 1);
            MaxMediationRewardedVideos.maxRVObj.initAdUnit(rv2Mon);

            /*
                Rewarded Videos init end
             */

            AdUnitIt itRVMon = new AdUnitIt(2, "RV_BACKFILL", 1, Constants.APPLOVIN_MAX_RV_BACKFILL, "w2e", "max_rv_backfill", 3, 1);
            // The rewarded backfill is an AdUnitIt registered with the interstitial instance, not
            // the rewarded one, even though it carries the 'w2e' string the rewarded units use.
            MaxMediationInterstitials.maxITObj.initAdUnit(itRVMon);
        }
    }

    public void checkAndInitAdUnits() {
        MaxAds.getInstance().checkAndInitAdUnits();
    }

    public int getNumberOfAdUnitsInitialized(int adType) {
        return MaxAds.getInstance().getNumberOfAdUnitsInitialized(adType);
    }

    /**
     * The hidden count and the last-hidden time change only when MaxAds reports true, and the same
     * boolean is returned to the caller.
     */
    public boolean hideBanner(){
        boolean bannerShowStatus = MaxAds.getInstance().hideBanner();
        if(bannerShowStatus) {
            Mediation.getInstance().getBannerAdModel().incrementBannerHiddenCount();
            Mediation.getInstance().getBannerAdModel().setLastBannerHiddenTime();
        }
        return bannerShowStatus;
    }

    @Override
    public boolean showAnyAdUnitAvailable(String[] adUnitNamesArr, int gamePlacement) {
        for (String name : adUnitNamesArr) {
            AdUnit adUnit = getAdUnitForAdUnitName(name);
            // An unknown name is counted under ad_tracking_debug with the placement's ad type name
            // and then skipped. An error while tracking is logged, not thrown.
            if (adUnit == null) {
                try {
                    String placementName = MediationUtil.getAdTypeNameForGamePlacement(gamePlacement);
                    Track.trackCounter("ad_tracking_debug", placementName, "null_value_tracking", "",
                            name, "adUnit_null", "", "","");
                } catch (Exception e) {
                    Analytics.logException(e);
                }
                continue;
            }
            // The placement is cleared and then set before the show call, so callbacks such as
            // onAdDisplayed can read it through getCurrentlyUsedAs.
            adUnit.resetCurrentlyUsedAs();
            adUnit.setCurrentlyUsedAs(gamePlacement);

            boolean isAdShown = false;
            // Source 1 shows by name through MaxAds, 2 and 7 pass the unit to the audio SDKs, and
            // 3 goes to the post-bid ads. Any other source leaves isAdShown false, so the loop
            // moves to the next name.
            switch (adUnit.getMediationSource()) {
                case 1:
                    isAdShown = MaxAds.getInstance().showAnyAdUnitAvailable(name, gamePlacement);
                    break;
                case 2:
                    isAdShown = OdeeoAds.INSTANCE.showAnyAdUnitAvailable(adUnit);
                    break;
                case 7:
                    isAdShown = EvtaVioAds.INSTANCE.showAnyAdUnitAvailable(adUnit);
                    break;
                case 3:
                    isAdShown = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().showAnyAdUnitAvailable(name);
                    break;
                default:
            }
            if (isAdShown) {
                // A shown unit counts as used up: its CPM is zeroed and loaded is cleared until
                // onAdLoaded sets both again.
                adUnit.setCpm(0);
                adUnit.setLoaded(false);
                adUnit.setCurrentlyUsedAs(gamePlacement);
                // Recorded as the last used unit, the same record that onAdClicked updates.
                MonitorAdUnit.getMonitorAdUnitObj().setLastAdUnitUsed(adUnit);
                return true;
            } else {
                // A failed show clears the placement so the unit is not left tagged with this
                // placement.
                adUnit.resetCurrentlyUsedAs();
            }
        }
        // The cross-promo fallback is reached only after every name was unknown or failed to show.
        if (PsXpromoAdsManager.canShowPSXpromoAds() && Mediation.getInstance().getMediationRvHandler().checkIfOnlyRewardedVideosReq(adUnitNamesArr)) {
            PsXpromoAdsManager.showAd();
            return true;
        }
        return false;
    }
    /**
     * Splits the ':'-joined names and returns true at the first available unit; for example, 'A:B'
     * with A available in MaxAds returns true without checking B. Only sources 1 and 3 are checked
     * here; audio availability is answered by getIsAudioAdAvailable. When no unit is available,
     * the same cross-promo condition used in showAnyAdUnitAvailable makes the result true.
     */
    public boolean isAnyAdUnitAvailable(String adUnitNamesStr, int gamePLacement) {
        String[] adUnitNamesArr = adUnitNamesStr.split(":");
        for (String name : adUnitNamesArr) {

            AdUnit adUnit = getAdUnitForAdUnitName(name);
            if (adUnit == null) {
                continue;
            }
            boolean isAdAvailable = false;
            switch (adUnit.getMediationSource()) {
                case 1:
                    isAdAvailable = MaxAds.getInstance().isAdUnitAvailable(name);
                    break;
                case 3:
                    isAdAvailable = Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().isAnyAdUnitAvailable(name);
                    break;
                default:
                    break;
            }
            if (isAdAvailable) {
                return true;
            }

        }

        if(PsXpromoAdsManager.canShowPSXpromoAds()){
            if(Mediation.getInstance().getMediationRvHandler().checkIfOnlyRewardedVideosReq(adUnitNamesArr)){
                return true;
            }
        }

        return false;
    }

    @Override
    public String getEligibleAdUnitNamesForPlacement(int gamePlacement) {
        Mediation mediation = Mediation.getInstance();
        String activeAdUnits = "";
        switch (gamePlacement) {
            case 1:
                activeAdUnits = mediation.getMediationItHandler().getEligibleAdUnitNames();
                break;
            case 2:
                activeAdUnits = mediation.getMediationBannerHandler().getEligibleAdUnitNames();
                break;
            case 3:
                activeAdUnits = mediation.getMediationRvHandler().getEligibleAdUnitNames();
                break;
            case 4:
                activeAdUnits = mediation.getMediationAoHandler().getEligibleAdUnitNames();
                break;
            case 5:
                activeAdUnits = mediation.getMediationMidPuzzleHandler().getEligibleAdUnitNames();
                break;
            case 6:
                activeAdUnits = DecisionMaker.getInstance().getAudioController().getEligibleAdUnitNames();
        }
        activeAdUnits = filterInvalidAdUnitNames(activeAdUnits);
        return activeAdUnits;
    }

    /**
     * Filters only when custom ad unit init or limited ad types init is enabled; otherwise the
     * input is returned unchanged. Names present in the merged map of all four models are kept in
     * input order. For example, 'A:X:B' with X unknown becomes 'A:B', and an empty input splits to
     * one empty name and returns an empty string.
     */
    public String filterInvalidAdUnitNames(String adUnitNames) {
        if (!(MaxAds.getInstance().getCustomAdUnitInitInstance().getCustomAdUnitEnabledForUser() || Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled())) {
            return adUnitNames;
        }
        HashMap<String, AdUnit> nameToAdUnitMap = getAdUnitsByName(-1);
        String[] splitStrings = adUnitNames.split(":");
        List<String> allValidAdUnits = new ArrayList<>();
        for (String adUnitName : splitStrings) {
            if (nameToAdUnitMap.containsKey(adUnitName)) {
                allValidAdUnits.add(adUnitName);
            }
        }
        return String.join(":", allValidAdUnits);
    }

    @Override
    public String[] getSortedCpmArray(int gamePlacement, boolean isDecreasingOrder){
        Mediation mediation = Mediation.getInstance();
        String[] sortedAdNames = null;
        switch (gamePlacement){
            case 1:
                sortedAdNames = mediation.getMediationItHandler().getEligibleSortedAdUnitCpmArray(isDecreasingOrder);
                break;
            case 3:
                sortedAdNames = mediation.getMediationRvHandler().getEligibleSortedAdUnitCpmArray(isDecreasingOrder);
                break;
            case 4:
                sortedAdNames = mediation.getMediationAoHandler().getEligibleSortedAdUnitCpmArray(isDecreasingOrder);
                break;
            case 2:
                sortedAdNames = mediation.getMediationBannerHandler().getEligibleSortedAdUnitCpmArray(isDecreasingOrder);
                break;
            case 5:
                sortedAdNames = mediation.getMediationMidPuzzleHandler().getEligibleSortedAdUnitCpmArray(isDecreasingOrder);
                break;
            case 6:
                sortedAdNames = DecisionMaker.getInstance().getAudioController().getSortedAdUnitNamesWithCpm(isDecreasingOrder).toArray(new String[0]);
                break;
        }
        return sortedAdNames;
    }

    @Override
    public double getMaxLoadedRevenueForGamePlacement(int gamePlacement){
        Mediation mediation = Mediation.getInstance();
        double revenue = 0;
        switch (gamePlacement) {
            case 1:
                revenue = mediation.getMediationItHandler().getMaxAvailableRevenueForPlacement();
                break;
            case 3:
                revenue = mediation.getMediationRvHandler().getMaxAvailableRevenueForPlacement();
                break;
        }
        return revenue;
    }
    /**
     * Adding the banner to the Flutter view and toggling it are both delegated to MaxAds with the
     * given activity.
     */
    public void addBannerToFlutterView(Activity activity){
        MaxAds.getInstance().addBannerToFlutterView(activity);
    }
    public void showOrHideFlutterBanner(Activity activity, boolean toShow){
        MaxAds.getInstance().showOrHideFlutterBanner(activity, toShow);
    }

    /**
     * Reads the price-history impression count from the MaxAds interstitial handler.
     */
    public int getHistoricFullScreenAdsCpmLength(){
        return MaxAds.getInstance().getMaxMediationInterstitialHandler().getPriceHistImps();
    }

    @Override
    public boolean getInitStatusOfSource(int adSource){
        switch (adSource) {
            case 1:
                return MaxAds.getInstance().getMaxInitComplete();
            case 2:
                return OdeeoAds.INSTANCE.getIsSdkInitialized();
            case 7:
                return EvtaVioAds.INSTANCE.getIsSdkInitialized();
            case 3:
                return Mediation.getInstance().getFeatureController().getAdsSdk().getPostBidAds().getIsInitialized();
        }
        return false;
    }

    @Override
    public AdUnit getAdUnitForAdUnitName(String adUnitName) {
        if (!MediationUtil.isStringValid(adUnitName)) {
            return null;
        }
        Mediation mediation = Mediation.getInstance();
        AdUnit adUnit;
        adUnit = mediation.getBannerAdModel().getAdUnitForName(adUnitName);
        if(adUnit == null){
            adUnit = mediation.getInterstitialAdModel().getAdUnitForName(adUnitName);
        }
        if(adUnit == null){
            adUnit = mediation.getRewardedAdModel().getAdUnitForName(adUnitName);
        }
        if(adUnit == null){
            adUnit = mediation.getAppOpenAdModel().getAdUnitForName(adUnitName);
        }
        if(adUnit == null){
            adUnit = DecisionMaker.getInstance().getAudioAdRewardedModel().getAdUnitForName(adUnitName);
        }
        if(adUnit == null){
            adUnit = DecisionMaker.getInstance().getAudioAdSkippableModel().getAdUnitForName(adUnitName);
        }

        return adUnit;
    }

    @Override
    public int getUserPhaseLimitedAdTypes(){
        try{
            if(!Mediation.getInstance().gameSpecificAdmonCallback.getIsLimitedAdTypesInitEnabled()){
                return -1;
            }
            long phase = FileManager.getLongDataFromSharedPref("prefs_mediation", "limited_ads_user_phase");
            String logMessage = "mediation log: current user Phase is: " + (int) phase;
            return (int)phase;
        }catch (Exception e){
            Analytics.logException(e);
            return -1;
        }
    }



    @Override
    public boolean isCachingMultipleItEnabledForUser(){
        return Mediation.getInstance().getMediationItHandler().isCachingMultipleItEnabledForUser();
    }

    @Override
    public void sendRequestForAdUnit(@NonNull String adUnitName, @NonNull String loadSource){
        String logMessage = " mediation log: audioads: DecisionMaker: sendRequestForAdUnit: adUnitName = " + adUnitName + " reason = " + loadSource;
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if(adUnit == null){
            return;
        }
        if(adUnit.getLoaded()){
            return;
        }
        Boolean requestSuccess = false;
        switch (adUnit.getMediationSource()) {
            case 2:
                requestSuccess = OdeeoAds.INSTANCE.requestAdUnit(adUnit);
                break;
            case 7:
                requestSuccess = EvtaVioAds.INSTANCE.requestAdUnit(adUnit);
                break;
            default:
        }
        if(requestSuccess) {
            Mediation.getInstance().getUnifiedTracking().requestTracking(adUnit, loadSource);
        }
    }

    @Override
    public void sendDataBeforeAdLoad(){
        Mediation.getInstance().getFeatureController().sendDataBeforeAdLoad();
    }
    @Override
    public double getCpmComparisonMultiplier(AdUnit adUnit){
        if(adUnit == null){
            return 1;
        }
        double multiplier = 1;
        switch(adUnit.getCurrentlyUsedAs()){
            case 4: {
                multiplier = Mediation.getInstance().getMediationAoHandler().getCpmComparisonMultiplier(adUnit);
                break;
            }
            case 1: {
                multiplier = Mediation.getInstance().getMediationItHandler().getCpmComparisonMultiplier(adUnit);
                break;
            }

            case 5: {
                multiplier = Mediation.getInstance().getMediationMidPuzzleHandler().getCpmComparisonMultiplier(adUnit);
                break;
            }
        }

        return multiplier;
    }

    @Override
    public void forceCloseAudioAd() {
        if (OdeeoAds.INSTANCE.getIsAdPlaying()) {
            OdeeoAds.INSTANCE.forceCloseAd();
        } else if (EvtaVioAds.INSTANCE.getIsAdPlaying()) {
            EvtaVioAds.INSTANCE.forceCloseAd();
        }
    }

    @Override
    public void initMediation(int mediation_source){
        String logMessage = " mediation log: audioads: DecisionMaker: initMediation adSource = " + mediation_source;
        switch(mediation_source){
            case 7:
                EvtaVioAds.INSTANCE.initialize();
                break;

            case 2:
                OdeeoAds.INSTANCE.initialize();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean getIsAudioAdAvailable(@NonNull String adUnitName){
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        if(adUnit == null){
            return false;
        }
        switch (adUnit.getMediationSource()){
            case 7:
                return EvtaVioAds.INSTANCE.getIsAdAvailable(adUnit);
            case 2:
                return OdeeoAds.INSTANCE.getIsAdAvailable(adUnit);
        }
        return false;
    }
    @Override
    public void onMediationSdkInitialized(int mediationSource){
        Mediation.getInstance().getFeatureController().getAdsSdk().getUnifiedTracking().initCallback();

        audioAdSkippableModel.onSdkInitialized(mediationSource);
        audioAdRewardedModel.onSdkInitialized(mediationSource);
    }
    @Override
    @NonNull
    public AdUnit getAdUnitForAdUnitId(@NonNull String adUnitId){
        if(!MediationUtil.isStringValid(adUnitId)){
            return null;
        }
        Mediation mediation = Mediation.getInstance();
        AdUnit adUnit;
        adUnit = mediation.getBannerAdModel().getAdUnitForAdUnitId(adUnitId);
        if(adUnit == null){
            adUnit = mediation.getInterstitialAdModel().getAdUnitForAdUnitId(adUnitId);
        }
        if(adUnit == null){
            adUnit = mediation.getRewardedAdModel().getAdUnitForAdUnitId(adUnitId);
        }
        if(adUnit == null){
            adUnit = mediation.getAppOpenAdModel().getAdUnitForAdUnitId(adUnitId);
        }
        if(adUnit == null){
            adUnit = DecisionMaker.getInstance().getAudioAdRewardedModel().getAdUnitForAdUnitId(adUnitId);
        }
        if(adUnit == null){
            adUnit = DecisionMaker.getInstance().getAudioAdSkippableModel().getAdUnitForAdUnitId(adUnitId);
        }
        return adUnit;
    }

    /**
     * Three model getters forward to Mediation; the two audio getters return this class's own
     * fields.
     */
    @Override
    @NonNull
    public RewardedAdModel getRewardedAdModel(){
        return Mediation.getInstance().getRewardedAdModel();
    }
    @Override
    @NonNull
    public InterstitialAdModel getInterstitialAdModel(){
        return Mediation.getInstance().getInterstitialAdModel();
    }
    @Override
    @NonNull
    public BannerAdModel getBannerAdModel(){
        return Mediation.getInstance().getBannerAdModel();
    }
    @Override
    @NonNull
    public AudioAdRewardedModel getAudioAdRewardedModel(){
        return audioAdRewardedModel;
    }

    @Override
    @NonNull
    public AudioAdSkippableModel getAudioAdSkippableModel(){
        return audioAdSkippableModel;
    }

    public AudioController getAudioController(){
        return audioController;
    }

    @Override
    public void onAdClicked(int adUnitType, String adUnitId){
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            return;
        }
        adUnit.setLastClickTime();
        MonitorAdUnit.getMonitorAdUnitObj().setLastAdUnitUsed(adUnit);
        MonitorAdUnit.saveMonitorAdUnitObj();

        Mediation.getInstance().updateForAdClick(adUnit);
        Mediation.getInstance().getFeatureController().getAdsSdk().onAdClick(adUnit.getPsAdType(), adUnit.getCurrentlyUsedAs(), adUnitType, adUnit.getName());
        String extraInfo = "";
        extraInfo += adUnit.getAdUnitId() + "@";
        extraInfo += adUnit.getNetworkPlacement() + "@";
        if (adUnit.getWaterFallName() != null) {
            extraInfo += adUnit.getWaterFallName();
        }
        TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "click", adUnit.getAdReviewCreativeId(), adUnit.getNetworkServed(), extraInfo);
        Mediation.getInstance().getUnifiedTracking().clickTracking(adUnit);

        switch (adUnit.getMediationAdType()) {
            case 1:
            case 4:
            case 3:
                Mediation.getInstance().getFeatureController().getForceCloseAds().onAdClicked();
        }
        if (adUnit != null && adUnit.getCurrentlyUsedAs() == 2) {
            AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("banner_click");
        }
    }

    @Override
    public void onAdDisplayed(int adUnitType, String adUnitId, double cpmRate) {
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            return;
        }

        int mediationAdType = adUnit.getMediationAdType();
        long forceCloseTime = -1;
        if (adUnit.getMediationAdType() != 2 && !getIsAdMediationSourceIsAudio(adUnit.getMediationSource())) {
            forceCloseTime = Mediation.getInstance().getFeatureController().getForceCloseAds().getForceCloseTime();
        }
        // Example: a cpmRate of 0.0025 is sent as 2.5.
        Mediation.getInstance().getUnifiedTracking().viewTracking(adUnit, 1000 * cpmRate, forceCloseTime);
        switch (mediationAdType) {
            case 4:
            case 3:
            case 1:
                Mediation.getInstance().getFeatureController().getForceCloseAds().onAdDisplayed(adUnit);
                // The info string has the form 'timeToShow@timeFromLastView@requestCount'.
                String infoString = adUnit.getAdTimeToShow() + "@" + adUnit.getTimeFromLastView()
                        + "@" + adUnit.getRequestCount();
                String adUnitInfo = adUnit.getAdUnitId() + "@" + adUnit.getNetworkPlacement() + "@";
                if (adUnit.getWaterFallName() != null) {
                    adUnitInfo = adUnitInfo + adUnit.getWaterFallName();
                }
                TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view", infoString, adUnit.getNetworkServed(), adUnitInfo);
                // When either retry counter is above 0, a view_retry success event is sent too.
                // Both counters are zeroed at the end of this method, so the event fires once per
                // retry run.
                if (Mediation.getInstance().getFeatureController().getViewFailRetry().getItRetryCount() > 0 ||
                        Mediation.getInstance().getFeatureController().getViewFailRetry().getRvRetryCount() > 0) {
                    TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_retry", "success", adUnit.getNetworkServed(), adUnitInfo);
                }

                String placementType = "";
                // Mid-puzzle use (5) is tracked under one fixed name instead of the unit name;
                // onAdHidden uses the same rule for the end event.
                if (adUnit.getCurrentlyUsedAs() == 5) {
                    placementType = "mid_interstitial";
                } else {
                    placementType = adUnit.getName();
                }
                TrackingHandler.getInstance().trackDeviceVolumePercentage(placementType, "start");

                // ADREVIEW
                try {
                    String adReviewCreativeId = adUnit.getAdReviewCreativeId();
                    TrackingHandler.getInstance().sendAdTrackingCreative(adUnit, adReviewCreativeId, adUnit.getNetworkServed(), adUnit.getNetworkPlacement(), "", cpmRate+"");
                }catch (Exception e){
                    Analytics.logException(e);
                }

                break;
        }
        adUnit.setLastViewTime();
        adUnit.incViewCount();

        Mediation.getInstance().updateForAdView(adUnit);
        // Rewarded placement 3 starts the video timer with seen-completely set to false, which
        // onUserRewarded later sets to true. Placements 3, 4, 5 and 1 each set the
        // no-app-open-on-resume flag with their own reason. Placements 4 and 6 also run their
        // after-view hooks.
        switch (adUnit.getCurrentlyUsedAs()) {
            case 3: {
                MediationRvHandler rv = Mediation.getInstance().getMediationRvHandler();
                rv.setVideoSeenCompletely(false);
                rv.setVideoStartTime();
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("RV");
                break;
            }
            case 4: {
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("appOpen");
                AdsGameSpecific.afterAppOpenAdView();
                break;
            }
            case 5: {
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("mid_puzzle_ad");
                break;
            }
            case 1:
                AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("IT");
                break;
            case 6:
                AdsGameSpecific.afterAudioAdView();
                break;
        }
        // Reset for every displayed unit, whatever its ad type.
        Mediation.getInstance().getFeatureController().getViewFailRetry().setItRetryCount(0);
        Mediation.getInstance().getFeatureController().getViewFailRetry().setRvRetryCount(0);
    }

    @Override
    public void onUserRewarded(String adUnitId) {
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            return;
        }
        if(adUnit.isRewardedVideoShownAsInterstitial()){
            // Do not give reward if w2e shown as interstitial
            return;
        }
        Mediation.getInstance().getMediationRvHandler().setVideoSeenCompletely(true);
        String extraInfo = "";
        extraInfo += adUnit.getAdUnitId() + "@";
        extraInfo += adUnit.getNetworkPlacement() + "@";
        if (adUnit.getWaterFallName() != null) {
            extraInfo += adUnit.getWaterFallName();
        }
        TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "grant_approved", adUnit.getAdReviewCreativeId(), adUnit.getNetworkServed(), extraInfo);
        Mediation.getInstance().getUnifiedTracking().grantApprovedTracking(adUnit);
        Mediation.getInstance().getFeatureController().getForceCloseAds().onGrantApproved();
    }

    @Override
    public void onAdDisplayFailed(int adUnitType, String adUnitId, String error) {
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            return;
        }
        int adType = adUnit.getMediationAdType();
        Mediation.getInstance().getUnifiedTracking().viewFailTracking(adUnit, error);
        switch (adType) {
            case 1:
            case 4:
            case 3:
                // Example: network 'N' with error 'timeout' gives 'N@timeout'; a null network
                // leaves only the error text.
                String adErrorString = adUnit.getNetworkServed() != null ? adUnit.getNetworkServed() + "@" : "";
                // keep at most the first 50 characters of the error
                adErrorString += error.substring(0, Math.min(50, error.length()));
                String extraInfo = adUnit.getAdUnitId() + "@";
                if (adUnit.getWaterFallName() != null) {
                    extraInfo += adUnit.getWaterFallName();
                }
                TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_fail", adUnit.getAdTimeToShow() + "", adErrorString, extraInfo);
                Mediation.getInstance().setIsAdAppPause(false, "-1");

                if (Mediation.getInstance().getFeatureController().getViewFailRetry().getItRetryCount() > 0 ||
                        Mediation.getInstance().getFeatureController().getViewFailRetry().getRvRetryCount() > 0) {
                    TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "view_retry", "fail", adUnit.getNetworkServed(), extraInfo);
                }
        }
        switch (adUnit.getCurrentlyUsedAs()) {
            case 1:
                Mediation.getInstance().getMediationItHandler().showInterstitialRetry();
                Mediation.checkAndScheduleNextItCallNative(false);
                break;
            case 3:
                Mediation.getInstance().getMediationRvHandler().showRewardedVideoRetry();
                break;
            case 4:
                AdsGameSpecific.afterAppOpenAdView();
                break;
            case 5:
                Mediation.getInstance().updateForAdViewFail(1);
                break;
            case 6:
                Mediation.getInstance().gameSpecificAdmonCallback.afterAudioAdViewFail(0, "", "normal", false);
                break;
        }
        // Runs after the placement branch for every failed display.
        MonitorAdUnit.getMonitorAdUnitObj().updateAdUnitOnMediationResume();

    }
    @Override
    public void onAdHidden(int adUnitType, String adUnitId) {
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            return;
        }
        int adType = adUnit.getMediationAdType();
        switch (adType) {
            case 3:
            case 1:
            case 4:
                adUnit.setLastCloseTime();
                Mediation.getInstance().setIsAdAppPause(false, "-1");
                String info;
                // Both reads of getDidForceCloseAd happen before getForceCloseAds().onAdHidden is
                // called further down.
                info = Mediation.getInstance().getFeatureController().getForceCloseAds().getDidForceCloseAd() + "@" + adUnit.getTimeFromLastView();

                String extraInfo = adUnit.getAdUnitId() + "@" + adUnit.getNetworkPlacement();
                TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, "close", info, adUnit.getNetworkServed(), extraInfo);

                boolean didForceCloseAd = Mediation.getInstance().getFeatureController().getForceCloseAds().getDidForceCloseAd();
                Mediation.getInstance().getUnifiedTracking().closeTracking(adUnit, didForceCloseAd);

                String placementType = "";
                if (adUnit.getCurrentlyUsedAs() == 5) {
                    placementType = "mid_interstitial";
                } else {
                    placementType = adUnit.getName();
                }
                TrackingHandler.getInstance().trackDeviceVolumePercentage(placementType, "end");
                Mediation.getInstance().getFeatureController().getForceCloseAds().onAdHidden();

                Mediation.getInstance().getFeatureController().getAdsSdk().updatePendingImpressionDetails();

        }

        switch (adUnit.getCurrentlyUsedAs()) {
            case 1:
                // Storing 0 restarts the saved interstitial gap; the rewarded branch does the same
                // for time_since_last_rv.
                FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_it", 0L);
                AdsGameSpecific.interstitialAdDismiss();
                break;
            case 3:
                // An ad type 1 unit in rewarded placement 3 goes through onUserRewarded here,
                // which sets the seen-completely flag before checkAndGrantReward reads it.
                if (adUnit.getMediationAdType() == 1) {
                    onUserRewarded(adUnit.getAdUnitId());
                }
                Mediation.getInstance().getMediationRvHandler().checkAndGrantReward(adUnit);
                FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_rv", 0L);
                Mediation.checkAndScheduleNextItCallNative(false);
                break;

            case 4:
                Mediation.getInstance().gameSpecificAdmonCallback.afterAppOpenAdClose();
                break;
            case 5: {
                Mediation.getInstance().gameSpecificAdmonCallback.midPuzzleAdDismiss();
                // Every mid-puzzle close resets the handler's rv-not-shown-due-to-force-close flag
                // to false.
                Mediation.getInstance().getMediationMidPuzzleHandler().setRvNotShownDueToForceClose(false);
                break;
            }
            case 6: {
                AdsGameSpecific.afterAudioAdClose();
                break;
            }
        }
    }
    @Override
    public void onAdLoadFailed(int adUnitType, String adUnitId, String errorMsg) {
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            return;
        }
        Mediation.getInstance().getUnifiedTracking().loadFail(adUnit, errorMsg);
        adUnit.setLoadInProgress(false);
        adUnit.setLoaded(false);

        // Example: a source 1 failure increments the retry count, while a failure from source 3, 2
        // or 7 does not; onAdLoaded resets the count.
        if(adUnit.getMediationSource() != 3 && !getIsAdMediationSourceIsAudio(adUnit.getMediationSource())){
            adUnit.incRetryAttempt();
        }
        Mediation.getInstance().getFeatureController().getAdsSdk().onAdLoadFailed(adUnit);
        if(!getIsAdMediationSourceIsAudio(adUnit.getMediationSource())) {
            Mediation.getInstance().updateAdUnitLoadStatus(false, adUnit);
        }
    }

    @Override
    public void onAdLoaded(int adUnitType, String adUnitId, double cpmDouble) {
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            return;
        }
        adUnit.setCpm(1000*cpmDouble);
        int mediationAdType = adUnit.getMediationAdType();

        Mediation.getInstance().getUnifiedTracking().loadTracking(adUnit);
        adUnit.setLoadInProgress(false);
        adUnit.setAdLoadTime();
        adUnit.setLastLoadTime();
        adUnit.resetRetryAttempt();
        adUnit.setLoaded(true);
        MonitorAdUnit.getMonitorAdUnitObj().setLastLoadedAdUnit(adUnit);
        Mediation.getInstance().getFeatureController().getAdsSdk().onAdLoaded(adUnit);

        // Source 1 and the audio sources skip this update, whereas onAdLoadFailed skips only the
        // audio sources.
        if (adUnit.getMediationSource() != 1 && !getIsAdMediationSourceIsAudio(adUnit.getMediationSource())) {
            Mediation.getInstance().updateAdUnitLoadStatus(true, adUnit);
        }

        Mediation mediation = Mediation.getInstance();
        if(mediation.getMediationItHandler().isItCachingV2EnabledForUser() || mediation.getMediationItHandler().isItCachingV3EnabledForUser()) {
            // Returning here skips nothing else, because the Flutter send is the last step.
            if(!(mediationAdType == 1 || mediationAdType == 3)) {
                return;
            }

            JSONObject extraData = Mediation.getInstance().getBaseParamsForDartCall("onAdLoaded", null);
            try {
                extraData.put("itLoaded", Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits() + "");
                extraData = Mediation.getInstance().getMediationItHandler().getInterstitialCpmComparisonData(extraData, adUnitId);
            }catch (JSONException e) {
                Analytics.logException(e);
            }
            FlutterBridge.sendDataToFlutterModule(extraData.toString(), false);
        }
    }


    @Override
    public void onRevenuePaid(int adUnitType, @NonNull String adUnitId, double cpmDouble, boolean sendImpressionToDart, String creativeId, String maxWaterfallName, String waterfallLogInfo, String waterfallHistory) {
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if (adUnit == null) {
            return;
        }
        // The waterfall history goes to the custom adapter controller, keyed by unit name, before
        // any tracking is sent.
        ExternalCustomAdapterController.getInstance().handleAdShownEvent(adUnit.getName(), waterfallHistory);
        String logMessage = "mediation log: testing caching for adUnit: " + adUnit.getAdUnitId() + " " + adUnit.isInterstitialShownAsRewardedVideo();
        String adTypeName = MediationUtil.getAdTypeNameForGamePlacement(adUnit.getCurrentlyUsedAs());
        String adNameToSend = adUnit.getNetworkServed() + "." + Mediation.getInstance().getScreen();
        if (!maxWaterfallName.isEmpty()) {
            adNameToSend = adUnit.getNetworkServed() + "@" + maxWaterfallName + "." + Mediation.getInstance().getScreen();
        }

        String placement = "";
        // Only the first matching flag counts: the app-open checks come before 'w2e', and 'w2e'
        // comes before 'inter'.
        if (adUnit.isInterstitialShownAsAppOpen() || adUnit.isRvBackfillShownAsAppOpen()) {
            placement = "app_open";
        } else if (adUnit.isInterstitialShownAsRewardedVideo()) {
            placement = "w2e";
        } else if (adUnit.isRewardedVideoShownAsInterstitial() || adUnit.isRvBackfillShownAsInterstitial()) {
            placement = "inter";
        }
        if (!placement.isEmpty()) {
            adNameToSend += "." + placement;
        }
        String adsdkTrackingK = MediationUtil.getIlrdTrackK(adUnitType);

        String mServed = adUnit.getNetworkPlacement();
        String adNameNetwork = adUnit.getName();
        String adUnitIdNetwork = adUnit.getAdUnitId();
        // For audio placement 6 the fields are swapped: the unit id fills the placement slot, a
        // fixed 'audio_ads' fills the name slot, and the unit name fills the id slot.
        if (adUnit.getCurrentlyUsedAs() == 6) {
            mServed = adUnit.getAdUnitId();
            adNameNetwork = "audio_ads";
            adUnitIdNetwork = adUnit.getName();
        }


        Track.trackCounter(adsdkTrackingK, mServed, adNameNetwork, adUnitIdNetwork, adNameToSend,
                adUnit.getCreativeId() + "@" + adUnit.getName(), creativeId, "", "");
        // Caching CPM tracking skips ad type 2 and audio sources, and also needs interstitial or
        // rewarded caching to be on.
        if (adUnit.getMediationAdType() != 2
                && !getIsAdMediationSourceIsAudio(adUnit.getMediationSource()) &&
                (Mediation.getInstance().getMediationItHandler().isAnyItCachingEnabled()
                        || Mediation.getInstance().getMediationRvHandler().isRvCachingEnabledForUser())) {
            TrackingHandler.getInstance().fireViewCPMCachingTracking(adUnit, placement, cpmDouble);
        }
        adUnit.setLastRevenueReceivedTime();
        // Locale.US keeps '.' as the decimal separator, with 12 fraction digits; 0.0021 becomes
        // '0.002100000000'.
        String cpmString = String.format(Locale.US, "%.12f", cpmDouble);

        if (!getIsAdMediationSourceIsAudio (adUnit.getMediationSource())) {
            AdsGameSpecific.calculateAndStoreAdRevenueOnClientForMax(adUnit.getNetworkPlacement(), adUnit.getName(), adUnit.getAdUnitId(), adUnit.getNetworkServed()
                    + "." + Mediation.getInstance().getScreen(), cpmString, waterfallLogInfo);
        }
        try {
            // Dart, the ads SDK and the historic CPM data are updated only when
            // sendImpressionToDart is true and the name is not null. An exception in any of them
            // is logged, and the Firebase event below still goes out.
            if (sendImpressionToDart && adUnit.getName() != null) {
                sendImpressionInfoToDart(adUnit.getName(), adTypeName, cpmDouble, adUnit.getAdUnitId());
                Mediation.getInstance().getFeatureController().getAdsSdk().onImpressionReceived(adUnit.getName(), adUnit.getPsAdType(), adUnit.getCurrentlyUsedAs(), adUnitType, cpmDouble);
                Mediation.getInstance().getFeatureController().getHistoricDataNative().updateHistoricCpmData(adUnit.getName(), cpmDouble);
            }
        } catch(Exception ex){
            Analytics.logException(ex);
        }
        sendImpressionInfoToFirebase(adUnit, cpmDouble);
        String impressionLog = "mediation log: max: impression data received: " + adUnit.getNetworkServed()
                + " - " + adUnit.getAdUnitId() + " - " + adUnit.getCreativeId() + " - " + cpmDouble + " - " + adUnit.getNetworkPlacement() + " - " + adUnit.getName() + " - " + Mediation.getInstance().getScreen();
    }


    @Override
    public void updateAdInfo(String adUnitId, String network, String networkPlacement, String creativeId, String adReviewCreativeId, String waterfallName){
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);
        if(adUnit == null){
            return;
        }
        String logMessage = "mediation log: updating ad data for adUnit: " + adUnit.getName() + " network: " +network + " networkPlacement: " + networkPlacement + " creativeId: " + creativeId;
        adUnit.setNetworkServed(network);
        adUnit.setNetworkPlacement(networkPlacement);
        if(creativeId != null){
            adUnit.setCreativeId(creativeId);
        }
        if(adReviewCreativeId != null){
            adUnit.setAdReviewCreativeId(adReviewCreativeId);
        }
        if(waterfallName != null){
            adUnit.setWaterFallName(waterfallName);
        }
    }

    /**
     * Logs ad_impression_shown with the raw cpmDouble as the revenue string and empty currency and
     * precision. The Firebase instance comes from Mediation's activity.
     */
    private void sendImpressionInfoToFirebase(AdUnit adUnit, double cpmDouble){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Mediation.getInstance().getMActivity());
        Bundle data = new Bundle();
        data.putString("adunit_id", adUnit.getAdUnitId());
        data.putString("adunit_name", adUnit.getName());
        data.putString("publisher_revenue", ""+cpmDouble);
        data.putString("currency", "");
        data.putString("network_name", adUnit.getNetworkServed());
        data.putString("precision", "");
        firebaseAnalytics.logEvent("ad_impression_shown", data);
    }

    /**
     * Builds impressionInfo from the placement type taken from the unit name, the source type from
     * the game placement and the raw revenue, then adds the rewarded CPM comparison data. It is
     * sent as a string inside the base 'onImpressionReceived' Dart payload along with the
     * mediation type. A failure caught by the outer catch means nothing is sent; the inner catch
     * still sends the base payload without the failed fields.
     */
    private void sendImpressionInfoToDart(String adUnitName, String gameAdTypeName, double cpmDouble, String adUnitId){

        String adTypeName;
        try {
            adTypeName = MediationUtil.getAdTypeNameForAdUnitName(adUnitName);
            JSONObject impressionInfo = new JSONObject();
            impressionInfo.put("placementType", adTypeName);
            impressionInfo.put("sourceType", gameAdTypeName);
            impressionInfo.put("revenue", cpmDouble);
            String logMessage = "mediation log: " + "max: revenue and adUnitName " + cpmDouble + " " + adUnitName;
            impressionInfo = Mediation.getInstance().getMediationRvHandler().getRewardedCpmComparisonData(impressionInfo, adUnitId, adUnitName);
            JSONObject data = Mediation.getInstance().getBaseParamsForDartCall("onImpressionReceived", null);
            try {
                data.put("impressionInfo", impressionInfo.toString());
                data.put("mediationType", AdsGameSpecific.getAdMediationType());
            } catch (Exception e) {
                Analytics.logException(e);
            }
            FlutterBridge.sendDataToFlutterModule(data.toString(), false);
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }
}

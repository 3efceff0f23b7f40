/*
 * Answers an ad mediation layer's callback interface for one game. It reports build-time feature
 * switches, experiment variants, remote runtime strings and user and game state. It also forwards
 * ad lifecycle events into the game's JavaScript layer through Util.sendJSCallBack, which takes an
 * "object.function" target and a string payload that is often JSON. Most runtime loaders follow
 * one pattern: read two runtime strings, parse the chosen experiment variant as an integer, return
 * the first string for variant 1 and the second for variant 2, and otherwise return an empty
 * string. Static fields hold the mediation type, banner position, calendar day and rewarded-video
 * running flag, and any caller can read or change them.
 */
package in.mellavo;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import in.mellavo.admon.audio.evtaVioAds.EvtaVioGamePosition;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.audio.AudioAdController;
import in.mellavo.admon.src.audio.model.EvtaVioUiConfig;
import in.mellavo.admon.src.controller.GameSpecificAdmonCallback;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSRuntime;
import in.mellavo.common.PSUtil;
import in.mellavo.common.User;
import in.mellavo.crosswordjam2.R;

import java.util.HashMap;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class AdsGameSpecific implements GameSpecificAdmonCallback {
    /**
     * Lookup table for getIndexForPlacementName, keyed by ad unit name; a name with no entry
     * yields -1 there.
     */
    private static final HashMap<String, Integer> VIDEO_MAP = new HashMap<String, Integer>();
    /**
     * Experiment names, passed to Experiment.getChosenVariant; their variant strings are parsed as
     * integers, so a non-numeric variant makes the parse throw.
     */
    public static final String EXP_ADMON_W2E_USERS_DAU = "admon_w2e_users_dau";
    public static final String EXP_ADMON_W2E_MULTI_BONUS = "admon_w2e_multi_bonus";
    public static final String EXP_ADMON_RV_BUTTON_FILL_FIX = "admon_w2e_button_fill_fix";
    public static final String EXP_ADMON_VIEW_FAIL_SHOW_NEXT = "admon_view_fail_show_next";
    public static final String EXP_ADMON_RV_CACHING = "admon_w2e_caching";
    public static final String EXP_ADMON_BANNER_LOAD_IMPROVEMENT = "admon_banner_load_imp";
    public static final String EXP_ADMON_SOUND_TRACKING = "admon_sound_tracking";
    public static final String EXP_ADMON_CUSTOM_ADUNIT_INIT = "admon_custom_ad_init";
    public static final String EXP_ADMON_IT_CACHING = "admon_IT_caching";
    public static final String EXP_ADMON_AUDIO_ADS = "admon_audioads";
    public static final String EXP_ADMON_IT_IMPS = "admon_it_imps";
    public static final String EXP_ADMON_AUDIO_MEDIATION = "admon_audio_mediation";
    public static final String EXP_ADMON_MEMORY_TRACKING = "admon_memory_tracking";
    /**
     * Public and mutable, so any class can change it; setAdMediationType writes back the same
     * constant this starts with, and getAdMediationType returns whatever is stored at the time of
     * the call.
     */
    public static String mediationType = MediationConstants.AD_MEDIATION_MAX;
    public static final String RUNTIME_MAX_RV2 = "psciMaxRv2";
    /**
     * Written only through setIsRewardedVideoAdRunning and read through
     * getIsRewardedVideoAdRunning; nothing in this class sets it by itself.
     */
    private static boolean isRewardedVideoAdRunning = false;
    public static final String EXP_ADMON_RV_COOLDOWN_PAYERS = "admon_payer_rv_cooldown";
    /**
     * The private static final switches below are compile-time constants returned by the matching
     * getters, so changing one needs a rebuild, unlike the experiment-backed getters that read
     * their value on every call.
     */
    private static final boolean isRVCoolDownPayersEnabled = false;
    private static final boolean isBannerLoadFailRetryEnabled = true;
    public static boolean isMintegralRoasIntegrationEnabled = true;
    public static HashMap<String, Boolean> adLoadForced = new HashMap<>();
    private static final boolean isAdsSdkInitDelayEnabled = true;
    private static final boolean isAppOpenCachingEnabled = true;
    private static final boolean isMultipleBannerCachingFeatureEnabled = true;
    private static final boolean isAudioAdsCachingFeatureEnabled = false;
    private static final boolean isLimitedAdTypesInitEnabled = true;
    private static final boolean rvAfterRewardFeatureEnabled = true;
    private static final boolean isSelectiveInitFeatureEnabled = true;
    private static final boolean isViewFailRetryFeatureEnabled = true;
    private static final boolean isRvCachingEnabled = true;
    private static final boolean isAdSurfacingVideoFeatureEnabled = true;
    private static final boolean isAudioAdsMediationEnabled = true;
    public static final String ADMON_LATENCY_API = "admon_latency_api";
    private static final boolean isSequentialLoadingDisabledEnabled = true;
    private static final boolean isAdSurfacingInterstitialFeatureEnabled = true;
    private static final boolean isPriceFloorRewardedVideoFeatureEnabled = true;
    private static final boolean isPriceCeilingInterstitialEnabled = true;
    private static final boolean isMaxSingleAdTypeExperimentEnabled = true;
    private static final boolean isItCachingEnabled = true;
    private static final boolean isEarlyCohortFeatureEnabled = true;
    private static final boolean isDTBuildFeatureEnabled = true;
    private static final boolean isRVButtonFillFeatureEnabled = false;
    private static final boolean isITCachingV3Enabled = true;
    private static final boolean isForceCloseAdsEnabled = true;
    private static final boolean isAdSurfacingBannerFeatureEnabled = true;
    private static final boolean isHistoricalClientDataFeatureEnabled = true;
    private static final boolean isPriceCeilingBannerFeatureEnabled = true;
    private static final boolean isMemoryTrackingFeatureEnabled = true;
    private static final boolean isAdsSoundFeatureEnabled = true;
    private static final boolean isItImpsDauImprovementFeatureEnabled = false;
    private static final boolean isCachingMultipleInterstitialFeatureEnabled = false;
    private static final boolean rvUsersPerDauFeatureEnabled = false;
    public static final String POSITION_TOP = "TOP";
    public static final String POSITION_BOTTOM = "BOTTOM";
    /**
     * Starts at bottom and is rewritten only by setNewBannerPosition; shouldDisplayBannerAtBottom
     * compares against it with equals, so assigning null here would make that check throw.
     */
    public static String currentBannerPos = POSITION_BOTTOM;
    public static String previousBannerPos = POSITION_TOP;
    private static final boolean isShowCallForBannersEnabled = false;
    /**
     * Constant returned by getIsBannerAtTop; it does not follow currentBannerPos, so the two can
     * disagree.
     */
    private static final boolean BANNER_IS_AT_TOP = false;
    // -1 means no calendar day has been set from the game side
    private static int calendarDay = -1;
    /**
     * Tells the game an audio ad was viewed; the payload is empty, so the JS handler receives no
     * details.
     */
    public static void afterAudioAdView() {
        Util.sendJSCallBack("audioAdsObj.handleAfterAudioAdView", "");
    }

    public static void afterAudioAdClose() {
        Util.sendJSCallBack("audioAdsObj.handleAfterAudioAdClose", "");
    }

    public static void handleMediationInitCallback() {
        // Do nothing
    }

    /**
     * Reads both runtime strings before checking the variant. For example, variant "2" with
     * aitidi_var present returns that string, while variant "3" or a missing runtime returns "". A
     * non-numeric variant makes parseInt throw; the exception is logged and "" is returned.
     */
    public static String loadAdmonItImpsDauImprovementRuntime() {
        // return empty string "" as a default value if the chosen variant has no runtime
        String result = "";
        try{
            String aitidiRuntimeControl = PSRuntime.getRawRuntimeString("aitidi_control");
            String aitidiRuntimeVariation1 = PSRuntime.getRawRuntimeString("aitidi_var");
            int it_imps_flag = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_IT_IMPS));
            if(it_imps_flag == 1 && aitidiRuntimeControl != null) result = aitidiRuntimeControl;
            else if(it_imps_flag == 2 && aitidiRuntimeVariation1 != null) result = aitidiRuntimeVariation1;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }

    public static boolean getIsHistoricalClientDataFeatureEnabled(){
        return isHistoricalClientDataFeatureEnabled;
    }

    /**
     * Concatenating with "" turns whatever the tracking reference id is into a String; any failure
     * reading the user is logged and "" is returned.
     */
    public static String getUserSyncId() {
        String trackingId = "";
        try {
            trackingId = "" + User.get().getTrackingRefId();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return trackingId;
    }

    /**
     * Same two-runtime pattern as the other loaders: variant 1 picks the first runtime string,
     * variant 2 the second, and anything else, a missing string or an exception yields "".
     */
    public static String loadAdmonRVButtonFillRuntime() {
        // return empty string "" as a default value if the chosen variant has no runtime
        String result = "";
        try{
            String adminButtonFillFixRuntimeControl = PSRuntime.getRawRuntimeString("admon_button_fill_fix_var1");
            String adminButtonFillFixRuntimeVariation1 = PSRuntime.getRawRuntimeString("admon_button_fill_fix_var2");
            int rv_button_fill_fix = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_RV_BUTTON_FILL_FIX));
            if(rv_button_fill_fix == 1 && adminButtonFillFixRuntimeControl != null) result = adminButtonFillFixRuntimeControl;
            else if(rv_button_fill_fix == 2 && adminButtonFillFixRuntimeVariation1 != null) result = adminButtonFillFixRuntimeVariation1;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }

    public static boolean getRVButtonFillFeatureEnabled(){
        return isRVButtonFillFeatureEnabled;
    }

    /**
     * Single runtime with no experiment gate: the raw string if present, otherwise "".
     */
    public static String loadMemoryTrackingRuntime() {
        String result = "";
        try {
            String memoryTrackingRuntime = PSRuntime.getRawRuntimeString("amtus");
            if (memoryTrackingRuntime != null) {
                result = memoryTrackingRuntime;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }
    public static boolean getIsMemoryTrackingFeatureEnabled() {
        return isMemoryTrackingFeatureEnabled;
    }

    public static boolean getIsPriceCeilingInterstitialFeatureEnabled() {
        return isPriceCeilingInterstitialEnabled;
    }

    /**
     * Passes the caller's payload through unchanged to the game's app-open handler.
     */
    public static void setFlagNotShowAppOpenAdOnResume(String gameObject){
        Util.sendJSCallBack("mediationObj.setNotShowAppOpenAd", gameObject);
    }


    public static boolean getIsItImpsDauImprovementFeatureEnabled(){
        return isItImpsDauImprovementFeatureEnabled;
    }
    /**
     * Variant 1 or 2 of the users-per-DAU experiment picks the first or second runtime string;
     * other variants, nulls and parse failures all give "".
     */
    public static String loadRvUsersPerDauRuntime() {
        // return empty string "" as a default value if the chosen variant has no runtime
        String result = "";
        try{
            String admonW2EUserPerDAURuntime_1 = PSRuntime.getRawRuntimeString("aw2e_users_dau_var1");
            String admonW2EUserPerDAURuntime_2 = PSRuntime.getRawRuntimeString("aw2e_users_dau_var2");
            int rвv_caching_flag = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_W2E_USERS_DAU));
            if(rвv_caching_flag == 1 && admonW2EUserPerDAURuntime_1 != null) result = admonW2EUserPerDAURuntime_1;
            else if(rвv_caching_flag == 2 && admonW2EUserPerDAURuntime_2 != null) result = admonW2EUserPerDAURuntime_2;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }

    public static boolean getIsRvCachingEnabled() {
        return isRvCachingEnabled;
    }

    /**
     * Empty payload; the game decides eligibility on its side after this signal.
     */
    public static void sendRvAfterRewardStatusToGame(){
        Util.sendJSCallBack("mediationObj.updateRVAfterRewardEligibilityStatus", "");
    }

    public static void sendRvUsersPerDauStatusToGame(){
        Util.sendJSCallBack("mediationObj.updateRVUsersPerDauEligibilityStatus", "");
    }

    /**
     * Packs the six impression fields into one JSON object for the game's revenue handler.
     */
    public static void calculateAndStoreAdRevenueOnClientForMax(
            String networkPlacement,
            String placement,
            String adUnitId,
            String adGroupName,
            String revenueDetails,
            String adFormat
    ) {
        // org.json drops a key when put is given null, so a null argument is left out of the
        // payload rather than sent as null.
        JSONObject gameObject = new JSONObject();
        try {
            gameObject.put("networkPlacement", networkPlacement);
            gameObject.put("placement", placement);
            gameObject.put("adUnitId", adUnitId);
            gameObject.put("adGroupName", adGroupName);
            gameObject.put("revenueDetails", revenueDetails);
            gameObject.put("adFormat", adFormat);
        } catch (Exception e) {
            //Do nothing
        }
        Util.sendJSCallBack("adjustRevenueObj.calculateAndUpdateAdRevenueFromImpressionMax", gameObject.toString());
    }

    /**
     * Returns -1 both for a null ad unit and for a name that has no entry in VIDEO_MAP, so callers
     * cannot tell the two cases apart.
     */
    public static int getIndexForPlacementName(AdUnit adUnit) {
        if (adUnit == null) {
            return -1;
        }
        String adUnitName = adUnit.getName();
        int index = -1;

        // Checking containsKey first keeps the unboxing below away from names that have no entry.
        if (VIDEO_MAP.containsKey(adUnitName)) {
            index = AdsGameSpecific.VIDEO_MAP.get(adUnitName);
        }
        return index;
    }

    /**
     * Depends on GameSpecific.getActivity() returning a live activity; no null check is made here.
     */
    public static FrameLayout getFrameLayout(){
        return GameSpecific.getActivity().getmFrameLayout();
    }

    public static String getAdMediationType(){
        return mediationType;
    }

    /**
     * Takes no argument and always stores the same MediationConstants value.
     */
    public static void setAdMediationType(){
        mediationType = MediationConstants.AD_MEDIATION_MAX;
    }

    public static void setIsRewardedVideoAdRunning(boolean var) {
        isRewardedVideoAdRunning = var;
    }

    public static void setCalendarDay(int day) {
        calendarDay = day;
    }

    /**
     * Runtime.gc() only requests a collection; the JVM may ignore it, and the call can pause the
     * calling thread.
     */
    public static void cleanGarbageBeforeAdLoad() {
        Runtime.getRuntime().gc();
    }

    /**
     * Marks the ad app as paused in the Mediation singleton, so a later minimize is not tracked as
     * a normal app pause.
     */
    public static void disableAppMinimizeTracking() {
        Mediation.getInstance().setIsAdAppPause(true, "-1");
    }

    public static void handleActivityStateForAudio(boolean isAppInForeground) {
        // Do nothing
    }

    /**
     * Returns a literal false, not the isDTBuildFeatureEnabled field.
     */
    public static boolean getIsDTBuildFeatureEnabled(){
        return false;
    }

    /**
     * Reads the experiment on every call; parseInt is not wrapped in a try here, so a non-numeric
     * variant throws to the caller.
     */
    public static boolean getAdmonLatencyTrackingEnabled(){
        return Integer.parseInt(Experiment.getChosenVariant(ADMON_LATENCY_API)) == 1;
    }
    /**
     * True only for variant 1; variants 0, 2 and others read as off.
     */
    public static boolean getAdmonBannerLatencyImprovementEnabled(){
        return Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_BANNER_LOAD_IMPROVEMENT)) == 1;
    }
    public static boolean getAdmonSoundTrackingEnabled(){
        return Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_SOUND_TRACKING)) == 1;
    }
    /**
     * Constant switch; loadCachingMultipleInterstitialRuntime below returns "" whatever this
     * reports.
     */
    public static boolean getIsCachingMultipleInterstitialFeatureEnabled(){
        return isCachingMultipleInterstitialFeatureEnabled;
    }
    @Override
    public boolean getAdmonMemoryTrackingEnabled(){
        // Unlike the constant switches, this reads the experiment each call and throws on a
        // non-numeric variant.
        return Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_MEMORY_TRACKING)) == 1;
    }

    /**
     * Variant 1 of the multi-bonus experiment returns the first runtime string and variant 2 the
     * second; otherwise, and on any exception, "".
     */
    public static String loadRVAfterRewardRuntime() {
        String result = "";
        try{
            String admonW2EMultiBonusRuntime_1 = PSRuntime.getRawRuntimeString("aw2e_multi_bonus_var1");
            String admonW2EMultiBonusRuntime_2 = PSRuntime.getRawRuntimeString("aw2e_multi_bonus_var2");
            int rвv_caching_flag = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_W2E_MULTI_BONUS));
            if(rвv_caching_flag == 1 && admonW2EMultiBonusRuntime_1 != null) result = admonW2EMultiBonusRuntime_1;
            else if(rвv_caching_flag == 2 && admonW2EMultiBonusRuntime_2 != null) result = admonW2EMultiBonusRuntime_2;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }

    /**
     * Two experiments take part. AudioAdController decides eligibility from the audio-ads variant
     * and the audio-mediation variant, and only then does the mediation variant choose a runtime
     * string. For example, if the controller accepts audioAdMediation 2,
     * admon_audio_mediation_var2 is returned when present.
     */
    public static String loadAudioAdMediationRuntime(){
        String resultString = "";
        try {
            String evtavioTransitionAdVariant1 = PSRuntime.getRawRuntimeString("admon_audio_mediation_var1");
            String evtavioTransitionAdVariant2 = PSRuntime.getRawRuntimeString("admon_audio_mediation_var2");
            // Both variants are parsed before the eligibility check, so a bad value in either one
            // throws into the catch below.
            int expVariantForAudioAds = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_AUDIO_ADS));
            int audioAdMediation = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_AUDIO_MEDIATION));
            if (AudioAdController.getAudioAdControllerInstance().isExpEligibleForAudioAdMediation(expVariantForAudioAds, audioAdMediation)) {
                if (audioAdMediation == 1 && evtavioTransitionAdVariant1 != null)
                    resultString = evtavioTransitionAdVariant1;
                else if (audioAdMediation == 2 && evtavioTransitionAdVariant2 != null)
                    resultString = evtavioTransitionAdVariant2;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        // empty string when the user doesn't qualify for audio ad mediation
        return resultString;
    }

    /**
     * Always empty; there is no runtime read behind it.
     */
    public static String loadCachingMultipleInterstitialRuntime() {
        String result = "";
        return result;
    }

    @Override
    public boolean getIsSelectiveInitFeatureEnabled() {
        return isSelectiveInitFeatureEnabled;
    }

    public static boolean getIsEarlyCohortFeatureEnabled(){
        return isEarlyCohortFeatureEnabled;
    }

    @Override
    public boolean getIsBannerLoadFailRetryEnabled(){
        return isBannerLoadFailRetryEnabled;
    }

    public static boolean getIsViewFailRetryFeatureEnabled() {
        return isViewFailRetryFeatureEnabled;
    }

    public static boolean getIsRVCoolDownPayersEnabled(){
        return isRVCoolDownPayersEnabled;
    }

    /**
     * Forwards a payload the caller has already computed; nothing is checked here.
     */
    public static void setRvCoolDownPayersParams(String gameObject){
        Util.sendJSCallBack("mediationObj.rvCoolDownPayersCalculated", gameObject);
    }

    /**
     * Same variant-to-runtime mapping as the other loaders, keyed on the payer cooldown
     * experiment.
     */
    public static String loadRvCoolDownPayersRuntime() {
        String result = "";
        try{
            String rvCoolDownPayersRuntime_1 = PSRuntime.getRawRuntimeString("admon_payer_rv_cooldown_var1");
            String rvCoolDownPayersRuntime_2 = PSRuntime.getRawRuntimeString("admon_payer_rv_cooldown_var2");
            int rvCoolDownPayersFlag = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_RV_COOLDOWN_PAYERS));
            if(rvCoolDownPayersFlag == 1 && rvCoolDownPayersRuntime_1 != null) result = rvCoolDownPayersRuntime_1;
            else if(rvCoolDownPayersFlag == 2 && rvCoolDownPayersRuntime_2 != null) result = rvCoolDownPayersRuntime_2;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }

    /**
     * The game may not be ready to take the callback yet, so delivery is retried. Posting to the
     * main looper means the CountDownTimer is built on a thread that has a Looper, which it needs,
     * whatever thread calls this method.
     */
    public static void mediationDartConfigLoaded(){
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // retry the JS callback every second for up to 10 seconds until it is delivered
                new CountDownTimer(10 * 1000, 1000) {
                    // Latches once sendJSCallBack reports success, so later ticks send nothing;
                    // the timer still runs until its ten seconds end.
                    boolean taskDone = false;
                    @Override
                    public void onTick(long arg0) {
                        if (taskDone) return;
                        // The first tick fires as soon as start() is called, so a game that is
                        // already ready gets the callback right away, with up to about ten
                        // attempts in all.
                        taskDone = Util.sendJSCallBack("mediationObj.dartConfigLoaded", "");
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }
        });
    }

    public static boolean getIsPriceFloorRewardedVideoFeatureEnabled(){
        // returns true if price_floor RV feature is ON
        return isPriceFloorRewardedVideoFeatureEnabled;
    }

    /**
     * Always false, so callers that check it before moving the banner never move it from here.
     */
    public static Boolean shouldChangeBannerPosition() {
        return false;
    }

    /**
     * true sets bottom and false sets top; previousBannerPos is left as it was.
     */
    public static void setNewBannerPosition(boolean isServableAfterAudioAd) {
        if(isServableAfterAudioAd) {
            currentBannerPos = POSITION_BOTTOM;
        }
        else{
            currentBannerPos = POSITION_TOP;
        }
    }

    public static boolean shouldDisplayBannerAtBottom() {
        return currentBannerPos.equals(POSITION_BOTTOM);
    }

    public static boolean getIsBannerAtTop(){
        return BANNER_IS_AT_TOP;
    }

    /**
     * Returns true only when the game environment equals "staging". Any exception, such as a null
     * environment string, is logged and treated as false.
     */
    public static boolean shouldEnableTestMode(){
        try {
            if (Game.get().getGameEnv().equals("staging")) return true;
            else return false;
        }catch (Exception e){
            Analytics.logException(e);
        }
        return false;
    }

    @Override
    public void afterAppOpenAdClose() {
        Util.sendJSCallBack("admonAppOpenAdsObj.handleAppOpenAdClose", "");
    }

    public static void afterAppOpenAdView() {
        Util.sendJSCallBack("admonAppOpenAdsObj.handleAppOpenAdShown", "");
    }

    /**
     * Takes an object but does nothing with it.
     */
    public static void sendRevenueJSCallback(Object revenueObject)
    {

    }

    public static boolean getShouldAdjustTrackRevenue()
    {
        return true;
    }

    /**
     * The game receives an empty payload; the gameObject argument is not forwarded.
     */
    public static void rewardedVideoClosed(String gameObject){
        Util.sendJSCallBack("adsObj.rewardedVideoClosed", "");

    }

    /**
     * The view-fail count is accepted and ignored.
     */
    public static void afterViewFail (int number) {
        // Do nothing
    }
    public static void interstitialAdDismiss (){
        Util.sendJSCallBack("mediationObj.onInterstitialCloseCallback", "");
    }

    @Override
    public boolean getIsITCachingV3Enabled(){
        return isITCachingV3Enabled;
    }

    /**
     * Variant 1 selects admon_vf_show_var1 and variant 2 selects admon_vf_show_var2; anything
     * else, a missing runtime or a thrown exception gives "".
     */
    public static String loadViewFailRetryRuntime(){
        // return empty string "" as a default value if the chosen variant has no runtime
        String result = "";
        try{
            String admonViewFailShowControl = PSRuntime.getRawRuntimeString("admon_vf_show_var1");
            String admonViewFailShowVariation1 = PSRuntime.getRawRuntimeString("admon_vf_show_var2");
            int admonViewFailShow = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_VIEW_FAIL_SHOW_NEXT));
            if(admonViewFailShow == 1 && admonViewFailShowControl != null) result = admonViewFailShowControl;
            else if(admonViewFailShow == 2 && admonViewFailShowVariation1 != null) result = admonViewFailShowVariation1;

        } catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }

    /**
     * Returns the raw runtime when it is non-null; null and exceptions both fall through to "".
     */
    public static String loadAdmonMaxDTBuildRuntime(){
        String admonMaxDTBuildSource = "";
        try {
            admonMaxDTBuildSource = PSRuntime.getRawRuntimeString("adm_seg_dt");
            if (admonMaxDTBuildSource != null){
                return admonMaxDTBuildSource;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return "";
    }
    public static void grantVideoReward (){
        Util.sendJSCallBack("adsObj.grantVideoReward", "");
    }

    public static void afterClick (AdUnit adUnit)
    {
        // do nothing
    }

    /**
     * adUnit must be non-null; unlike updatePlacementLoadStatus there is no null guard before
     * getJSONObject().
     */
    public static void afterView (AdUnit adUnit) {
        Util.sendJSCallBack("mediationObj.afterView", adUnit.getJSONObject().toString());
    }

    public static void afterImpression (AdUnit adUnit) {
        Util.sendJSCallBack("mediationObj.afterImpression", adUnit.getJSONObject().toString());
    }

    /**
     * Builds the load result for the game: success flag, ad unit name, and whether the rewarded
     * button should fill.
     */
    public static void updatePlacementLoadStatus (boolean status, AdUnit adUnit, boolean shouldNotifyButtonFill)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", status);
            // Both a null ad unit and a null name become "", so the game always gets a string for
            // adUnitName.
            jsonObject.put("adUnitName", (adUnit == null || adUnit.getName() == null) ? "" : adUnit.getName());
            jsonObject.put("shouldFillRVButton", shouldNotifyButtonFill);
        } catch (Exception e) {
            //do nothing
        }
        Util.sendJSCallBack("adsObj.updatePlacementLoadStatus", jsonObject.toString());
    }

    /**
     * Mediation is refreshed only when PSRuntime.load() reports success, so a failed load leaves
     * the mediation runtimes as they were.
     */
    public static void updateRuntimes() {
        if (PSRuntime.load()) {
            Mediation.updateRuntimes();
        }
    }

    public static String loadMaxSingleAdTypeRuntime() {
        String result = "";
        try {
            String maxSingleAdTypeRuntime = PSRuntime.getRawRuntimeString("admon_max_adType");
            if (maxSingleAdTypeRuntime != null) {
                result = maxSingleAdTypeRuntime;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }
    public static boolean getIsMaxSingleAdTypeExperimentEnabled(){
        return isMaxSingleAdTypeExperimentEnabled;
    }

    /**
     * Interstitial caching loader: variant 1 gives aitc_var1 and variant 2 gives aitc_var2, each
     * only when present; otherwise "".
     */
    public static String loadItCachingRuntime(){
        // return empty string "" as a default value if the chosen variant has no runtime
        String result = "";
        try{
            String caching_runtime_control = PSRuntime.getRawRuntimeString("aitc_var1");
            String caching_runtime_variation1 = PSRuntime.getRawRuntimeString("aitc_var2");
            int it_caching_flag = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_IT_CACHING));
            if(it_caching_flag == 1 && caching_runtime_control != null) result = caching_runtime_control;
            else if(it_caching_flag == 2 && caching_runtime_variation1 != null) result = caching_runtime_variation1;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
        return result;

    }

    public static boolean getIsRVUsersPerDauFeatureEnabled(){
        return rvUsersPerDauFeatureEnabled;
    }

    @Override
    public boolean getIsAudioAdsCachingFeatureEnabled(){
        return isAudioAdsCachingFeatureEnabled;
    }

    public static boolean getIsPriceCeilingBannerFeatureEnabled(){
        return isPriceCeilingBannerFeatureEnabled;
    }

    /**
     * Needs both runtimes. With "a" and "b" it returns "a##b", and if either is missing it returns
     * "", so callers splitting on "##" can expect two parts whenever the result is non-empty.
     */
    public static String loadMultipleBannerCachingRuntime(){
        String result = "";
        try{
            String multipleBannerContinuousRuntime = PSRuntime.getRawRuntimeString("admon_multiple_banner_cont");
            String multipleBannerGapVariationRuntime = PSRuntime.getRawRuntimeString("admon_multiple_banner_var");
            if (multipleBannerContinuousRuntime != null && multipleBannerGapVariationRuntime != null)
                // returns the string like this: multipleBannerContinuousRuntime##multipleBannerGapVariationRuntime
                result = multipleBannerContinuousRuntime + "##" + multipleBannerGapVariationRuntime;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }

    @Override
    public boolean getIsForceCloseAdsEnabled() {
        return isForceCloseAdsEnabled;
    }

    /**
     * Rewarded caching loader: variant 1 gives arvc_var1 and variant 2 gives arvc_var2, each only
     * when present; other variants and failures give "".
     */
    public static String loadRvCachingRuntime(){
        String result = "";
        try{
            String caching_runtime_control = PSRuntime.getRawRuntimeString("arvc_var1");
            String caching_runtime_variation1 = PSRuntime.getRawRuntimeString("arvc_var2");
            int rv_caching_flag = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_RV_CACHING));
            if(rv_caching_flag == 1 && caching_runtime_control != null) result = caching_runtime_control;
            else if(rv_caching_flag == 2 && caching_runtime_variation1 != null) result = caching_runtime_variation1;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }

    @Override
    public boolean getIsAdSurfacingVideoFeatureEnabled() {
        return isAdSurfacingVideoFeatureEnabled;
    }

    @Override
    public boolean getIsAdSurfacingInterstitialFeatureEnabled() {
        return isAdSurfacingInterstitialFeatureEnabled;
    }

    public static boolean getIsRVAfterRewardFeatureEnabled(){
        return rvAfterRewardFeatureEnabled;
    }

    @Override
    public boolean getIsLimitedAdTypesInitEnabled(){
        return isLimitedAdTypesInitEnabled;
    }

    @Override
    public boolean getIsAppOpenCachingEnabled(){
        return isAppOpenCachingEnabled;
    }

    @Override
    public boolean getIsAdSurfacingBannerFeatureEnabled(){
        return isAdSurfacingBannerFeatureEnabled; // should return TRUE
    }

    @Override
    public boolean getIsAdsSdkInitDelayEnabled(){
        return isAdsSdkInitDelayEnabled;
    }
    @Override
    public boolean getIsAdsSoundFeatureEnabled(){
        return isAdsSoundFeatureEnabled;
    }
    public static boolean getIsMintegralRoasIntegrationEnabled() {
        return isMintegralRoasIntegrationEnabled;
    }

    public static boolean getIsRewardedVideoAdRunning() {
        return isRewardedVideoAdRunning;
    }

    public static boolean getIsAudioAdsMediationEnabled(){
        return isAudioAdsMediationEnabled;
    }
    public static boolean getIsMultipleBannerCachingFeatureEnabled(){
        return isMultipleBannerCachingFeatureEnabled; // should return TRUE
    }

    /**
     * Single runtime with no experiment gate; a null or a failure gives "".
     */
    public static String loadAdmonMaxECRuntime() {
        String result = "";
        try {
            String runtime = PSRuntime.getRawRuntimeString("amec");
            if (runtime != null) {
                result = runtime;
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }

    /**
     * Always produces both keys; a missing runtime becomes "", for example
     * {"ampcf_it_control":"","ampcf_it_var":"x"}. An exception returns "" rather than an empty
     * JSON object, so callers must handle both shapes.
     */
    public static String loadAdmonMaxPCFITRuntime() {
        // load the Price ceiling flag runtimes for interstitials
        try {
            JSONObject gameObject = new JSONObject();
            String runtime = PSRuntime.getRawRuntimeString("ampcf_it_control");
            gameObject.put("ampcf_it_control", (runtime == null ? "" : runtime));
            runtime = PSRuntime.getRawRuntimeString("ampcf_it_var");
            gameObject.put("ampcf_it_var", (runtime == null ? "" : runtime));
            return gameObject.toString();
        } catch (Exception e) {
            Analytics.logException(e);
            return "";
        }
    }

    /**
     * Variant 1 picks ampfrv_var1 and variant 2 picks ampfrv_var2; the variant is read from the
     * experiment named by EXP_ADMON_RV_CACHING.
     */
    public static String loadAdmonMaxPFRVRuntime() {
        // load the Price floor flag runtime for rewarded videos
        String result = "";
        try{
            String adminPriceFloorRVRuntimeVariation1 = PSRuntime.getRawRuntimeString("ampfrv_var1");
            String adminPriceFloorRVRuntimeVariation2 = PSRuntime.getRawRuntimeString("ampfrv_var2");
            int priceFloorFlag = Integer.parseInt(Experiment.getChosenVariant(EXP_ADMON_RV_CACHING));
            if(priceFloorFlag == 1 && adminPriceFloorRVRuntimeVariation1 != null) result = adminPriceFloorRVRuntimeVariation1;
            else if(priceFloorFlag == 2 && adminPriceFloorRVRuntimeVariation2 != null) result = adminPriceFloorRVRuntimeVariation2;
        }
        catch (Exception e) {
            Analytics.logException(e);
        }
        return result;
    }

    /**
     * Same shape as the interstitial loader but with three keys, each "" when its runtime is
     * missing; on an exception the result is "" and not JSON.
     */
    public static String loadAdmonMaxPCBRuntime() {
        // load the Price ceiling flag runtimes for banners
        try {
            JSONObject gameObject = new JSONObject();
            String runtime = PSRuntime.getRawRuntimeString("ampcb");
            gameObject.put("ampcb", (runtime == null ? "" : runtime));
            runtime = PSRuntime.getRawRuntimeString("ampcb_control");
            gameObject.put("ampcb_control", (runtime == null ? "" : runtime));
            runtime = PSRuntime.getRawRuntimeString("ampcb_var");
            gameObject.put("ampcb_var", (runtime == null ? "" : runtime));
            return gameObject.toString();
        } catch (Exception e) {
            Analytics.logException(e);
            return "";
        }
    }

    /**
     * Hard-coded string, not read from the package manager at run time.
     */
    public static String getApplicationId() {
        return "in.mellavo.crosswordjam2";
    }

    /**
     * Any failure reading the game's status is logged and reported as false.
     */
    public static boolean getGamePrivacyPolicyStatus() {
        try {
            return Game.get().getPrivacyPolicyStatus();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    /**
     * Builds a new config on each call, so callers get their own object. Position 2 uses the left
     * layout and ids, and every other value except 10 falls back to the right layout.
     */
    public static EvtaVioUiConfig getEvtaVioUiConfig(int gameplayPosition) {
        EvtaVioUiConfig evtaVioUiConfig = new EvtaVioUiConfig();
        if(gameplayPosition == 2) {
            evtaVioUiConfig.setEvtaVioBannerUi(R.layout.evtavio_banner_ui_left);
            evtaVioUiConfig.setAdSkip(R.id.ad_skip_left);
            evtaVioUiConfig.setAdTimerRectangle(R.id.ad_timer_rectangle_left);
            evtaVioUiConfig.setAdRectangle(R.id.ad_rectangle_left);
        }
        // position 10 is used when the audio ad overlaps the banner
        else if (gameplayPosition == 10) {
            evtaVioUiConfig.setEvtaVioBannerUi(R.layout.evtavio_banner_ui_banner_overlap_right);
            evtaVioUiConfig.setAdSkip(R.id.ad_skip_banner_overlap_right);
            evtaVioUiConfig.setAdTimerRectangle(R.id.ad_timer_rectangle_banner_overlap_right);
            evtaVioUiConfig.setAdRectangle(R.id.ad_rectangle_banner_overlap_right);
        }
        else {
            evtaVioUiConfig.setEvtaVioBannerUi(R.layout.evtavio_banner_ui_right);
            evtaVioUiConfig.setAdSkip(R.id.ad_skip_right);
            evtaVioUiConfig.setAdTimerRectangle(R.id.ad_timer_rectangle_right);
            evtaVioUiConfig.setAdRectangle(R.id.ad_rectangle_right);
        }
        return evtaVioUiConfig;
    }
    public static boolean getIsItCachingEnabled(){
        return isItCachingEnabled;
    }

    /**
     * Short keys "vft" and "avf" carry the view-fail type and the audio-failed flag; the game
     * handler must read those names.
     */
    @Override
    public void afterAudioAdViewFail(int delay, String network, String viewFailType, boolean audioViewFailed) {
        JSONObject gameObject = new JSONObject();
        try {
            gameObject.put("delay", delay);
            gameObject.put("network", network);
            gameObject.put("vft", viewFailType);
            gameObject.put("avf", audioViewFailed);
        } catch (Exception e) {
            // A failed put is logged, and the partly filled object is still sent below.
            Analytics.logException(e);
        }
        Util.sendJSCallBack("audioAdsObj.handleAudioViewFail", gameObject.toString());
    }

    /**
     * Any exception is logged and reported as an empty id, never as null.
     */
    @Override
    public String getAdjustAdid() {
        try {
            return PSUtil.getAdjustId();
        } catch (Exception e) {
            Analytics.logException(e);
            return "";
        }
    }

    @Override
    public Class<AppActivity> getAppActivityClass() {
        return AppActivity.class;
    }

    @Override
    public String getEvtaVioApiKey() {
        return Constants.EVTAVIO_API_KEY;
    }

    /**
     * A day set through setCalendarDay wins over the game's value. For example, after
     * setCalendarDay(5) this returns 5, and before any call it asks Game. A failure there is
     * logged and reported as 0, which callers can tell apart from the -1 sentinel.
     */
    @Override
    public int getCalendarDayOfUser() {
        int day = calendarDay;
        if (day != -1) {
            return day;
        }
        try {
            return Game.get().getDforUser();
        } catch (Exception e) {
            Analytics.logException(e);
            return 0;
        }
    }

    /**
     * Country lookup failures are logged and reported as "".
     */
    @Override
    public String getCountry() {
        String country;
        try {
            country = PSUtil.getCountry();
        } catch (Exception e) {
            Analytics.logException(e);
            country = "";
        }
        return country;
    }

    /**
     * Reads the environment through Game.getInstance(), while the other game getters here use
     * Game.get(); failures are logged and give "".
     */
    @Override
    public String getEnvironment() {
        String gameEnv;
        try {
            gameEnv = Game.getInstance().getGameEnv();
        } catch (Exception e) {
            Analytics.logException(e);
            gameEnv = "";
        }
        return gameEnv;
    }

    /**
     * experimentName must be non-null, because equals is called on it first. Only the
     * banner-surfacing experiment gets the load check; for every other name the variant is parsed
     * directly, and a non-numeric value throws to the caller.
     */
    @Override
    public int getExperimentVariant(String experimentName) {
        if (experimentName.equals("admon_banner_surfacing")) {
            if (Experiment.getLoaded()) {
                return Integer.parseInt(Experiment.getChosenVariant(experimentName));
            }
            // make sure experiments are loaded before reading the variant
            try {
                Experiment.get();
            } catch (Exception e) {
                //do nothing
            }
        }
        return Integer.parseInt(Experiment.getChosenVariant(experimentName));
    }

    @Override
    public boolean getFirstLaunch() {
        // make sure the game is initialised before reading the first launch flag
        try {
            Game.get();
        } catch (Exception e) {
            //do nothing
        }
        // Reads the static flag even when Game.get() threw, so it may hold its default value in
        // that case.
        return Game.isFirstLaunch;
    }

    /**
     * Reported as the strings "1" and "0"; any failure reading the game state falls back to "0".
     */
    @Override
    public String getIsPayer() {
        String isPayer = "0";
        try {
            if (Game.get().getIsPayer()) {
                isPayer = "1";
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return isPayer;
    }

    @Override
    public String getLastBuildUpdate() {
        try {
            // Failures are logged and give "", never null.
            return Game.get().getLastBuildUpdateTime();
        } catch (Exception e) {
            Analytics.logException(e);
            return "";
        }
    }

    @Override
    public int getLastPurchaseTime() {
        try {
            // Failures are logged and give 0.
            return Game.get().getLastPurchaseTime();
        } catch (Exception e) {
            Analytics.logException(e);
            return 0;
        }
    }

    @Override
    public String getOdeeoAppKey() {
        return Constants.ODEEO_APP_KEY;
    }

    @Override
    public String getOdeeoIconAdPlacementId() {
        return Constants.ODEEO_ICON_AD_PLACEMENT_ID;
    }

    /**
     * Passes the raw lookup through, so a missing runtime reaches the caller as whatever PSRuntime
     * returns, possibly null.
     */
    @Override
    public String getRuntimeData(String runtimeName) {
        return PSRuntime.getRawRuntimeString(runtimeName);
    }

    @Override
    public String getTrackingId() {
        // Same conversion and fallback as getUserSyncId.
        String trackingId = "";
        try {
            trackingId = "" + User.get().getTrackingRefId();
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return trackingId;
    }

    @Override
    public String getUserEmail() {
        // A failed lookup is logged and gives "".
        String email;
        try {
            email = User.get().getEmail();
        } catch (Exception e) {
            Analytics.logException(e);
            email = "";
        }
        return email;
    }

    /**
     * The attribution string must be non-null, because isEmpty is called outside the try. An empty
     * string or JSON without trackerName gives "paid". For example, {"trackerName":"Organic"}
     * gives "organic", and unparsable JSON also leaves "paid".
     */
    @Override
    public String getUserInstallSource() {
        String adjustUserAttribution = PSUtil.getAdjustUserAttribution();
        boolean empty = adjustUserAttribution.isEmpty();
        String installSource = "paid";
        if (empty) {
            return "paid";
        }
        try {
            JSONObject attribution = new JSONObject(adjustUserAttribution);
            if (attribution.has("trackerName")) {
                installSource = attribution.get("trackerName").toString().toLowerCase();
            }
        } catch (Exception e) {
            // keep the default install source
        }
        return installSource;
    }

    /**
     * Any failure reading the game is logged and treated as false.
     */
    @Override
    public boolean isCMPVariantUser() {
        try {
            Game game = Game.get();
            return game.getIsCmpVariantAndCmpNeeded();
        } catch (Exception e) {
            Analytics.logException(e);
            return false;
        }
    }

    /**
     * Joins object and function with a dot, so makeGameCall("a", "b", d) targets "a.b" with
     * payload d.
     */
    @Override
    public void makeGameCall(String objectName, String functionName, String data) {
        Util.sendJSCallBack(objectName + "." + functionName, data);
    }

    /**
     * Uses the same position mapping as getEvtaVioUiConfig, but writes into the shared singleton,
     * so every later reader of EvtaVioGamePosition sees it.
     */
    @Override
    public void setEvtaVioGamePosition(int gameplayPosition) {
        // Each branch sets all four values, so no layout or id from an earlier position is left
        // behind in the shared instance.
        if (gameplayPosition == 2) {
            EvtaVioGamePosition position = EvtaVioGamePosition.INSTANCE;
            position.setEvtaVioBannerUi(R.layout.evtavio_banner_ui_left);
            position.setAdSkip(R.id.ad_skip_left);
            position.setAdTimerRectangle(R.id.ad_timer_rectangle_left);
            position.setAdRectangle(R.id.ad_rectangle_left);
        } else if (gameplayPosition == 10) {
            EvtaVioGamePosition position = EvtaVioGamePosition.INSTANCE;
            position.setEvtaVioBannerUi(R.layout.evtavio_banner_ui_banner_overlap_right);
            position.setAdSkip(R.id.ad_skip_banner_overlap_right);
            position.setAdTimerRectangle(R.id.ad_timer_rectangle_banner_overlap_right);
            position.setAdRectangle(R.id.ad_rectangle_banner_overlap_right);
        } else {
            EvtaVioGamePosition position = EvtaVioGamePosition.INSTANCE;
            position.setEvtaVioBannerUi(R.layout.evtavio_banner_ui_right);
            position.setAdSkip(R.id.ad_skip_right);
            position.setAdTimerRectangle(R.id.ad_timer_rectangle_right);
            position.setAdRectangle(R.id.ad_rectangle_right);
        }
    }

    /**
     * Constant switch, currently false.
     */
    @Override
    public boolean getAdmonShowCallForBannersEnabled() {
        return isShowCallForBannersEnabled;
    }

    /**
     * Fixed identifier returned to the mediation layer; it does not change at run time.
     */
    @Override
    public int getGameId() {
        return 41;
    }

}

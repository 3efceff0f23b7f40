/*
 * Bridges the Flutter layer and the native ad mediation stack through one lazily created instance.
 * Messages from Dart enter handleDartCall, which dispatches on the "a" argument to static entry
 * points; those route by placement number to the per-type handlers built in the constructor, and
 * unknown actions go to DecisionMaker. The instance also holds the session state those paths
 * share: screen and puzzle context, consent flags, attempted/done pairs for deferred SDK and
 * config init, pause flags and the two activities. Activity lifecycle callbacks reach
 * DecisionMaker only when no deferred init is pending. Pause and resume timestamps kept in shared
 * preferences feed the time-since-last-ad counters.
 */
package in.mellavo.admon.src.controller;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import in.mellavo.AdsGameSpecific;
import in.mellavo.GameSpecific;
import in.mellavo.admon.UnifiedTracking;
import in.mellavo.admon.model.adTypeModel.AppOpenAdModel;
import in.mellavo.admon.model.adTypeModel.BannerAdModel;
import in.mellavo.admon.model.adTypeModel.InterstitialAdModel;
import in.mellavo.admon.model.adTypeModel.RewardedAdModel;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.audio.AudioAdController;
import in.mellavo.admon.src.feature.FeatureController;
import in.mellavo.admon.src.mediationTesting.MediationTesting;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.model.FileManager;
import in.mellavo.admon.src.model.MonitorAdUnit;
import in.mellavo.admon.src.offerwall.Offerwall;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBaseActivity;
import in.mellavo.common.flutter.FlutterBridge;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class Mediation {
    /**
     * Static but assigned only in the constructor, so static entry points that use it first call
     * getInstance to make sure it is set.
     */
    private static DecisionMaker decisionMaker;
    /**
     * The single instance, created on first use by getInstance; most static entry points call
     * getInstance when this is null and then use the field directly.
     */
    private static Mediation mediation;
    /**
     * Set by setGameSpecificCallbacks. updateSessionInfo, updateAdSurfacingValues and the
     * rvCoolDownPayers and computedRevenue actions dereference it, so it must be set before any of
     * them runs.
     */
    public GameSpecificAdmonCallback gameSpecificAdmonCallback;
    private String uid;
    /**
     * Last non-empty screen and puzzle info passed in from Dart. Empty arguments keep the previous
     * values, and the "isAny..." actions read the stored screen back.
     */
    private String screen = "";
    private String puzzleInfo = "";
    private boolean isFirstSessionOfDay = false;
    /**
     * One-shot guard for ad unit computation, set by either the Dart "unitsComputed" path or the
     * default path, whichever runs first.
     */
    private Boolean dartUnitsComputed = false;
    private Boolean isSessionDataReceived = false;
    private boolean isCMPUser = false;
    private boolean isGamePause = false;
    private boolean isAdAppPause = false;
    /**
     * Attempted/done pairs for work that can be deferred by the ads-SDK init delay. "Attempted"
     * records that a call arrived while deferred, and "done" records that it completed. The
     * pending getters combine the two.
     */
    private boolean isDartConfigLoadedAttempted = false;
    private boolean isDartConfigLoadedDone = false;
    private boolean isMediationInitAttempted = false;
    private boolean isMediationInitDone = false;
    /**
     * Time of the last deferred initMediation call. It stays 0 until such a call happens.
     */
    private long mediationInitAttemptTimeStamp = 0L;
    /**
     * consentStatusFlag holds the last grant or revoke. isConsentChecked becomes true after either
     * one, and it lets ad units initialize even when the game's privacy-policy status is false.
     */
    private boolean consentStatusFlag = false;
    private boolean isConsentChecked = false;
    /**
     * Memory tracking settings received through the "memoryTracking" Dart action and only stored
     * here.
     */
    private int memoryTrackingUnderSamplingRate = 0;
    private boolean memoryTrackingViewSwitch = false;
    /**
     * Native game activity and Flutter activity, chosen between by getMActivity(boolean).
     * isGameOnFlutterActivity is flipped by the two resume paths.
     */
    private Activity mActivity = null;
    private Activity mFlutterActivity = null;
    private boolean isGameOnFlutterActivity = false;
    /**
     * Raw payer cooldown data kept only while the ad-surfacing video feature is on.
     * updateAdSurfacingValues forwards it to AdsGameSpecific later.
     */
    private String rvCoolDownPayersData = "";
    /**
     * Turned on by the "rvButtonFill" action. It gates the IT-compare tracking decision in
     * updateAdUnitLoadStatus.
     */
    private Boolean rvButtonFillEnabledForUser = false;
    private final BannerAdModel bannerAdModel;
    private final InterstitialAdModel interstitialAdModel;
    private final RewardedAdModel rewardedAdModel;
    private final AppOpenAdModel appOpenAdModel;
    private final MediationBannerHandler mediationBannerHandler;
    private final MediationItHandler mediationItHandler;
    private final MediationRvHandler mediationRvHandler;
    private final MediationAoHandler mediationAoHandler;
    private final MediationMidPuzzleHandler mediationMidPuzzleHandler;
    /**
     * Built lazily by getFeatureController rather than in the constructor.
     */
    private FeatureController featureController;

    /**
     * DecisionMaker is fetched first because InterstitialAdModel takes it. Each handler receives
     * this instance so it can read the shared session state.
     */
    private Mediation() {
        decisionMaker = DecisionMaker.getInstance();
        bannerAdModel = new BannerAdModel();
        interstitialAdModel = new InterstitialAdModel(decisionMaker);
        rewardedAdModel = new RewardedAdModel();
        appOpenAdModel = new AppOpenAdModel();
        mediationBannerHandler = new MediationBannerHandler(this);
        mediationItHandler = new MediationItHandler(this);
        mediationRvHandler = new MediationRvHandler(this);
        mediationAoHandler = new MediationAoHandler(this);
        mediationMidPuzzleHandler = new MediationMidPuzzleHandler(this);
    }

    /**
     * Uses getInstance directly, so the instance is created here if it does not exist yet.
     */
    public static void checkAndScheduleNextItCallNative(boolean timeCheck) {
        getInstance().getMediationItHandler().checkAndScheduleNextItCall(timeCheck);
    }

    /**
     * Error-level log line under the game's "crosswordjam2" tag.
     */
    public static void extaLogE(String message) {
        Log.e("crosswordjam2", String.valueOf(message));
    }

    /**
     * Returns the RV handler's CPM string for whichever rewarded unit it reports as available.
     */
    public static String getAnyRVAdUnitAvailableCpm() {
        if (mediation == null) {
            getInstance();
        }
        return mediation.getMediationRvHandler().getAnyAdUnitAvailableCpm();
    }


    /**
     * Checks once without a lock and again under the class lock, so callers that race past the
     * first check still produce one instance.
     */
    public static Mediation getInstance() {
        if (mediation == null) {
            synchronized (Mediation.class) {
                if (mediation == null) {
                    mediation = new Mediation();
                }
            }
        }
        return mediation;
    }

    /**
     * The consent flags are recorded before the delay check, so a later deferred init still sees
     * the choice. While the delay is active, Flutter, DecisionMaker and the consent-dependent
     * features are not told. DecisionMaker gets false here, where the Dart-driven path passes
     * true.
     */
    public static void grantConsents() {
        if (mediation == null) {
            getInstance();
        }
        mediation.setConsentStatusFlag(true);
        mediation.setConsentChecked(true);
        if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
            return;
        }
        mediation.updateFlutterConsentStatus(true);
        decisionMaker.grantConsent(false);
        mediation.getFeatureController().initConsentDependentFeatures();
    }

    /**
     * Records a debug counter with the allocation type, then starts the features that depend on a
     * hard-coded variant for that type.
     */
    public static void hardCodedAllocation(String allocationType) {
        if (mediation == null) {
            getInstance();
        }
        Track.trackCounter("ad_tracking_max", "ads_sdk_init", "debug", "hardCodedAllocation", allocationType, "", "", "", "");
        mediation.getFeatureController().initHardCodedVariantDependentFeatures(allocationType);
    }

    /**
     * Refreshes screen and puzzle context only with non-empty values, then reports the banner
     * handler's hide result.
     */
    public static boolean hideBannerNative(String screen, String puzzleInfo) {
        if (mediation == null) {
            getInstance();
        }
        if (!screen.isEmpty()) {
            mediation.setScreen(screen);
        }
        if (!puzzleInfo.isEmpty()) {
            mediation.setPuzzleInfo(puzzleInfo);
        }
        return mediation.getMediationBannerHandler().hideBanner();
    }

    /**
     * When the init delay applies, this only marks the attempt and its time. That makes
     * getMediationInitPending true, which silences lifecycle forwarding, setUidNative and getUid.
     * Otherwise the provider starts and the init is marked done.
     */
    public static void initMediation() {
        if (mediation == null) {
            getInstance();
        }
        if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
            mediation.setMediationInitAttempted(true);
            mediation.setMediationInitAttemptTimestamp();
            return;
        }
        decisionMaker.initProvider(false);
        mediation.setMediationInitDone(true);
    }

    /**
     * Fallback that computes ad units without Dart config. It does nothing when config load or
     * mediation init was deferred. If units were already computed, it only starts the variant
     * features. Otherwise it turns off limited-ad-types init and rebuilds the unit maps before the
     * default mediation setup.
     */
    public static void initMediationSdkDefault() {
        if (mediation == null) {
            getInstance();
        }

        if (mediation.getDartConfigLoadedAttempted() || mediation.getMediationInitAttempted()) {
            return;
        }
        if (mediation.isDartUnitsComputed()) {
            mediation.getFeatureController().initVariantDependentFeatures(true);
            return;
        }
        // A failure in the limited-ad-types step is logged, and the default path still continues.
        try {
            if (mediation.getFeatureController().getLimitedAdTypesInit() != null) {
                mediation.getFeatureController().getLimitedAdTypesInit().setLimitedAdTypesInitEnabled(false);
                decisionMaker.initAdUnitMaps(true);
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        // Tags the counter "default" so it can be told apart from the "from_dart" counter written
        // in mediationDartUnitsComputed.
        Track.trackCounter("ad_tracking", "adUnits_computed", "default", AdsGameSpecific.getGamePrivacyPolicyStatus() + "", mediation.getConsentChecked() + "", "", "", "", "");
        mediation.setDartUnitsComputed(true);
        mediation.setIsSessionDataReceived(true);
        decisionMaker.initMediationDefault();
        // Ad units initialize only once the game's privacy policy is accepted or either consent
        // call has run. Revoking also counts, because revokeConsents sets isConsentChecked to
        // true.
        if (AdsGameSpecific.getGamePrivacyPolicyStatus() || mediation.getConsentChecked()) {
            decisionMaker.checkAndInitAdUnits();
        }
    }

    /**
     * Stores a non-empty screen, then asks the matching handler. shouldPromoteRequest is passed
     * through unchanged, and any placement number outside 1 to 5 yields false.
     */
    public static boolean isAnyAdAvailableNative(int placementType, String screen, boolean shouldPromoteRequest) {
        if (mediation == null) {
            getInstance();
        }
        if (!screen.isEmpty()) {
            mediation.setScreen(screen);
        }
        Log.d("crosswordjam2", "mediation log: Mediation: isAnyPlacementAvailable: " + placementType + " " + screen + " " + shouldPromoteRequest);
        // 1 interstitial, 2 banner, 3 rewarded, 4 app open, 5 mid puzzle
        switch (placementType) {
            case 1:
                return mediation.getMediationItHandler().isAnyAdAvailable(shouldPromoteRequest);
            case 2:
                return mediation.getMediationBannerHandler().isAnyAdAvailable(shouldPromoteRequest);
            case 3:
                return mediation.getMediationRvHandler().isAnyAdAvailable(shouldPromoteRequest);
            case 4:
                return mediation.getMediationAoHandler().isAnyAdAvailable(shouldPromoteRequest);
            case 5:
                return mediation.getMediationMidPuzzleHandler().isAnyAdAvailable(shouldPromoteRequest);
            default:
                return false;
        }
    }

    /**
     * Runs at most once per session because of the dartUnitsComputed guard. Historic client data
     * is pruned to DecisionMaker's window before the Dart ad units replace the current ones. The
     * offerwall config arrives in the same message.
     */
    private void mediationDartUnitsComputed(MethodCall data) {
        if (mediation.isDartUnitsComputed()) return;
        pruneKmpHistoricClientData();
        String adUnitsData = data.argument("adUnits");
        decisionMaker.updateAdUnits(adUnitsData);
        mediation.setDartUnitsComputed(true);
        // Unlike the default path, this leaves isSessionDataReceived alone; that flag is set by
        // the "sessionData" action.
        Track.trackCounter("ad_tracking", "adUnits_computed", "from_dart", AdsGameSpecific.getGamePrivacyPolicyStatus() + "", mediation.getConsentChecked() + "", "", "", "", "");
        if (AdsGameSpecific.getGamePrivacyPolicyStatus() || mediation.getConsentChecked()) {
            decisionMaker.checkAndInitAdUnits();
        }
        String offerwallConfig = data.argument("offerwallConfig");
        Offerwall.getInstance().updateOfferwallConfig(offerwallConfig);
    }

    /**
     * While the init delay is active and init has not finished, the puzzle number goes to the
     * delay checker before anything else. A failed put is logged, and the partly filled payload is
     * still sent to Flutter.
     */
    public static void onPuzzleClearSendData(String puzzleCleared, String puzzleClearedTime, int puzzleNumber) {
        if (mediation == null) {
            getInstance();
        }
        if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit() && !mediation.getMediationInitDone()) {
            mediation.getFeatureController().getAdsSdkInitDelay().setPuzzleNumber(puzzleNumber);
            mediation.getFeatureController().getAdsSdkInitDelay().checkAdsSdkInitDelay();
        }
        JSONObject postData = mediation.getBaseParamsForDartCall("onPuzzleClear", null);
        try {
            postData.put("mediationType", AdsGameSpecific.getAdMediationType());
            postData.put("puzzleClearedType", puzzleCleared);
            postData.put("puzzleClearTime", puzzleClearedTime);
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        FlutterBridge.sendDataToFlutterModule(postData.toString(), false);
        mediation.getFeatureController().getAdsSdk().onPuzzleClear(puzzleCleared, puzzleClearedTime);
    }

    /**
     * Mirrors grantConsents with the flag set to false. isConsentChecked still becomes true, which
     * opens the ad unit init gate used in initMediationSdkDefault and mediationDartUnitsComputed.
     */
    public static void revokeConsents() {
        if (mediation == null) {
            getInstance();
        }
        mediation.setConsentStatusFlag(false);
        mediation.setConsentChecked(true);
        if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
            return;
        }
        mediation.updateFlutterConsentStatus(false);
        decisionMaker.revokeConsent(false);
        mediation.getFeatureController().initConsentDependentFeatures();
    }

    /**
     * Forwards the interstitial availability tracking values to the IT handler.
     */
    public static void sendITAvailableTrackingNative(String puzzleCleared, String userInCoolDown, String puzzleClearedTime) {
        if (mediation == null) {
            getInstance();
        }
        mediation.getMediationItHandler().sendITAvailableTrackingNative(puzzleCleared, userInCoolDown, puzzleClearedTime);
    }

    public static void sendITGameViewRequestTrackingNative(String screen) {
        if (mediation == null) {
            getInstance();
        }
        mediation.getMediationItHandler().sendITGameViewRequestTrackingNative(screen);
    }

    /**
     * Forwards the mid-puzzle availability tracking values to the mid-puzzle handler.
     */
    public static void sendMidPuzzleAdAvailableTrackingNative(String puzzleCleared, String userInCoolDown, String puzzleClearedTime) {
        if (mediation == null) {
            getInstance();
        }
        mediation.getMediationMidPuzzleHandler().sendMidPuzzleAdAvailableTracking(puzzleCleared, userInCoolDown, puzzleClearedTime);
    }

    /**
     * Only the screen is passed on to the mid-puzzle handler.
     */
    private static void sendMidPuzzleAdGameViewRequestTrackingNative(String adPlacementId, String screen) {
        if (mediation == null) {
            getInstance();
        }
        mediation.getMediationMidPuzzleHandler().sendMidPuzzleAdGameViewRequestTracking(screen);
    }

    /**
     * Returns the app-open handler's result for the three string flags Dart sent.
     */
    public static boolean setFlagsForAppOpenAds(String analyticalItCompare, String backFillAdUnitType, String itCompareMultiplier) {
        if (mediation == null) {
            getInstance();
        }
        return mediation.getMediationAoHandler().setFlagsForAppOpenAds(analyticalItCompare, backFillAdUnitType, itCompareMultiplier);
    }

    /**
     * Integer.parseInt throws NumberFormatException for a missing or non-numeric rate, and nothing
     * here catches it. viewSwitch is true only for the exact string "1", and a missing value gives
     * false.
     */
    private void setMemoryTrackingFeatures(@NonNull MethodCall data) {
        int undersamplingRate = Integer.parseInt(data.argument("undersamplingRate"));
        mediation.setMemoryTrackingUnderSamplingRate(undersamplingRate);
        boolean viewSwitch = Objects.equals(data.argument("viewSwitch"), "1");
        mediation.setMemoryTrackingViewSwitch(viewSwitch);
    }

    public static void setMidPuzzleEligible() {
        if (mediation == null) {
            getInstance();
        }
        mediation.getMediationMidPuzzleHandler().setMidPuzzleEligible();
    }

    private void setRVAfterRewardParameters() {
        AdsGameSpecific.sendRvAfterRewardStatusToGame();
    }

    /**
     * Only turns the flag on; the Dart message carries no value for it.
     */
    private void setRVButtonFillParameters() {
        mediation.setRVButtonFillEnabledForUser(true);
    }

    private void setRVUsersPerDauParameters() {
        AdsGameSpecific.sendRvUsersPerDauStatusToGame();
    }

    /**
     * Reaches the handler field directly instead of going through its getter.
     */
    public static void setTimeForNextInterstitialNative(String timeDiffSec) {
        if (mediation == null) {
            getInstance();
        }
        mediation.mediationItHandler.setTimeForNextInterstitial(timeDiffSec);
    }

    /**
     * Ignored while a deferred init is pending. Otherwise the uid goes to both this instance and
     * DecisionMaker, whereas the "setUid" Dart action updates only this instance.
     */
    public static void setUidNative(String callback) {
        if (mediation == null) {
            getInstance();
        }
        if (mediation.getMediationInitPending()) {
            return;
        }
        mediation.setUid(callback);
        decisionMaker.setMediationUid(callback);
    }

    public static void shouldShowFlutterBanner(boolean shouldShowBanner) {
        if (mediation == null) {
            getInstance();
        }
        mediation.getMediationBannerHandler().setShouldShowFlutterBanner(shouldShowBanner);
    }

    /**
     * Asks the IT improvement feature whether an interstitial may show at the given per-DAU
     * impression count.
     */
    public static boolean shouldShowITImpsDauImprovement(int dauCountITImps) {
        return getInstance().getFeatureController().getItImprovement().canShowITForITImpsPerDau(dauCountITImps);
    }

    /**
     * Counts a game request for the placement before dispatching, even for an unknown number that
     * returns false. Unified view-request tracking is skipped only for banners (2). A failed debug
     * counter, such as an ad-type name lookup error, is logged and the show still goes ahead.
     */
    public static boolean showAnyAdAvailableNative(int placementType, String screen, String puzzleInfo) {
        if (mediation == null) {
            getInstance();
        }
        if (!screen.isEmpty()) {
            mediation.setScreen(screen);
        }
        if (!puzzleInfo.isEmpty()) {
            mediation.setPuzzleInfo(puzzleInfo);
        }
        mediation.getFeatureController().getAdsSdk().getHistoricClient().incGameRequestCountForPlacement(placementType);
        if (placementType != 2) {
            mediation.getUnifiedTracking().gameViewRequest(placementType);
        }
        try {
            Track.trackCounter(
                    "ad_tracking_debug",
                    MediationUtil.getAdTypeNameForGamePlacement(placementType),
                    "show_call_received_java",
                    "", "", "", "", "", ""
            );
        } catch (Exception exception) {
            Analytics.logException(exception);
        }

        switch (placementType) {
            case 1:
                return mediation.getMediationItHandler().showAnyAdAvailable();

            case 2:
                return mediation.getMediationBannerHandler().showAnyAdAvailable();

            case 3:
                return mediation.getMediationRvHandler().showAnyAdAvailable();

            case 4:
                return mediation.getMediationAoHandler().showAnyAdAvailable();

            case 5:
                return mediation.getMediationMidPuzzleHandler().showAnyAdAvailable();

            default:
                return false;
        }
    }

    public static void showMediationTestingPopup() {
        MediationTesting.getInstance().showMediationTestingPopup();
    }

    /**
     * Passes the puzzle and screen progress to the init-delay feature, which decides when the
     * deferred SDK init may run.
     */
    public static void updateAdsSdkInitDelayParameters(int puzzleNumber, String puzzleType, String screen, boolean puzzleClear) {
        if (mediation == null) {
            getInstance();
        }
        mediation.getFeatureController().getAdsSdkInitDelay().updateAdsSdkInitDelayParameters(puzzleNumber, puzzleType, screen, puzzleClear);
    }

    /**
     * Returns false while init is pending, so Dart sees the action as unhandled. Only the exact
     * string "true" counts as opted out. Unlike grantConsents and revokeConsents, this does not
     * touch consentStatusFlag or isConsentChecked.
     */
    private boolean updateCurrentConsentStatusFromDart(String optedOut, String optReason) {
        if (mediation.getMediationInitPending()) {
            return false;
        }
        Log.d("crosswordjam2", "mediation log: Mediation: updateCurrentConsentStatusFromDart: got call from dart to native: " + optedOut + ":" + optReason);
        boolean isOptedOut = optedOut.equals("true");
        if (isOptedOut) {
            decisionMaker.revokeConsent(true);
        } else {
            decisionMaker.grantConsent(true);
        }
        GameSpecific.updateUserChosenConsentStatusToGame(isOptedOut, optReason);
        return true;
    }

    /**
     * Double.parseDouble throws on a non-numeric amount. isActiveSubscriber is true only for "1".
     * Flutter then receives an "updateLastPurchaseTimestamp" message that carries only the base
     * params.
     */
    public static void updateLastPurchaseTimestamp(String purchaseAmount, String isActiveSubscriber) {
        if (mediation == null) {
            getInstance();
        }
        mediation.getFeatureController().getAdsSdk().onUserPurchase(Double.parseDouble(purchaseAmount), isActiveSubscriber.equals("1"));
        FlutterBridge.sendDataToFlutterModule(mediation.getBaseParamsForDartCall("updateLastPurchaseTimestamp", null).toString(), false);
    }

    public static void updateRuntimes() {
        if (mediation == null) {
            getInstance();
        }
        mediation.getFeatureController().updateRuntime();
    }

    public static void updateRvUsersPerDauPopupShownDayNum() {
        if (mediation == null) {
            getInstance();
        }
        FlutterBridge.sendDataToFlutterModule(mediation.getBaseParamsForDartCall("updateRvUsersPerDauPopupShownDayNum", null).toString(), false);
    }

    /**
     * Marks session data as received and gives the message to DecisionMaker before the offerwall
     * is initialized.
     */
    private void updateSessionDataReceivedFromDart(MethodCall data) {
        mediation.setIsSessionDataReceived(true);
        decisionMaker.updateSessionDataReceivedFromDart(data);
        Offerwall.getInstance().initOfferwall();
    }

    /**
     * First-session and cached purchase info are applied before the payload is built. maxVariants
     * must be JSON object text. If any put, parse or getSessionData step throws, the remaining
     * steps are skipped, but the partly filled payload is still sent and the bridge-dependent
     * features still start.
     */
    public static void updateSessionInfo(String maxVariants, int ironsourceVariant, boolean isFirstSessionOfDay, int calendarDay, String userHashParams, boolean isCMPUser, String userPurchaseInfoFromCache) {
        Log.d("crosswordjam2", "mediation log: Mediation: updateSessionInfo: max " + maxVariants + " ironsource - " + ironsourceVariant + " isFirstSession - " + isFirstSessionOfDay + " calendarDay - " + calendarDay + " userHashParams - " + userHashParams + " isCMPUser - " + isCMPUser);
        if (mediation == null) {
            getInstance();
        }
        mediation.setFirstSessionOfDay(isFirstSessionOfDay);
        mediation.getFeatureController().getAdsSdk().updateUserPurchaseInfo(userPurchaseInfoFromCache, isFirstSessionOfDay);
        JSONObject postData = mediation.getBaseParamsForDartCall("updateSessionInfo", null);
        try {
            mediation.setIsCMPUser(isCMPUser);
            postData.put("mediationType", AdsGameSpecific.getAdMediationType());
            postData.put("maxVariants", new JSONObject(maxVariants));
            postData.put("ironsourceVariant", ironsourceVariant);
            postData.put("isFirstSession", isFirstSessionOfDay);
            postData.put("calendarDay", calendarDay);
            postData.put("buildNum", GameSpecific.getBuildNum());
            postData.put("syncId", AdsGameSpecific.getUserSyncId());
            postData.put("trackingId", mediation.gameSpecificAdmonCallback.getTrackingId());
            postData.put("isPayer", mediation.gameSpecificAdmonCallback.getIsPayer());
            postData.put("osVersion", DeviceInfo.getAndroidVersion());
            postData.put("availableMemory", DeviceInfo.getAvailableMemory(mediation.getMActivity()));
            postData.put("isTablet", DeviceInfo.isTablet(mediation.getMActivity()));
            postData.put("userHashParams", userHashParams);
            postData.put("lastPurchaseTime", mediation.gameSpecificAdmonCallback.getLastPurchaseTime());
            postData.put("country", mediation.gameSpecificAdmonCallback.getCountry());
            postData.put("lastBuildUpdate", mediation.gameSpecificAdmonCallback.getLastBuildUpdate());
            // Each contributor gets the payload and returns the object the next one builds on.
            // Reassigning after every call keeps whatever object each one returns.
            postData = decisionMaker.getSessionData(postData);
            postData = mediation.getFeatureController().getLimitedAdTypesInit().getSessionData(postData);
            postData = AudioAdController.getAudioAdControllerInstance().getSessionData(postData);
            postData = Offerwall.getInstance().getSessionData(postData);
        } catch (Exception ex) {
            Log.d("crosswordjam2", "mediation log: Mediation: updateSessionInfo: exception occurred " + ex.getMessage());
            Analytics.logException(ex);
        }
        FlutterBridge.sendDataToFlutterModule(postData.toString(), false);
        mediation.getFeatureController().initBridgeDependentFeatures();
    }

    /**
     * Adds the span from the last recorded resume to the last recorded pause to both counters. A
     * stored -1 counts as 0. Example: resume 1000 and pause 1600 add 600. When pause is not later
     * than resume, nothing changes, so repeated pauses add nothing.
     */
    public static void updateTimeSinceLastCloseOfFullScreenAds() {
        long lastAppResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        long lastAppPauseTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_pause_time");
        long timeInBackground = lastAppPauseTime - lastAppResumeTime;
        if (timeInBackground > 0) {
            long totalTimeSinceLastInterstitial = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_it");
            totalTimeSinceLastInterstitial = totalTimeSinceLastInterstitial == -1L ? 0 : totalTimeSinceLastInterstitial;
            totalTimeSinceLastInterstitial += timeInBackground;
            FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_it", totalTimeSinceLastInterstitial);

            long totalTimeSinceLastRv = FileManager.getLongDataFromSharedPref("prefs_mediation", "time_since_last_rv");
            totalTimeSinceLastRv = totalTimeSinceLastRv == -1L ? 0 : totalTimeSinceLastRv;
            totalTimeSinceLastRv += timeInBackground;
            FileManager.saveLongDataInSharedPref("prefs_mediation", "time_since_last_rv", totalTimeSinceLastRv);
        }
    }

    public static void updateUserCoolDownTimeNative(String userCoolDownTime) {
        if (mediation == null) {
            getInstance();
        }
        mediation.getMediationItHandler().updateUserCoolDownTimeNative(userCoolDownTime);
    }

    /**
     * Raw field access with no fallback; getUid adds the pending check and the lazy lookup.
     */
    public String _getUid() {
        return uid;
    }

    public void addBannerToFlutterView() {
        mediationBannerHandler.addBannerToFlutterView();
    }

    /**
     * Passes false as the first argument, where the native mediationOnPause passes true. Whether
     * the app went to the background comes from PSUtil.
     */
    public void flutterMediationOnPause() {
        boolean backgrounded = PSUtil.getAppPaused();
        mediation.getFeatureController().onAppPause(false, backgrounded);
    }

    /**
     * Marks the game as on the Flutter activity; mediationOnResume clears the same flag.
     */
    public void flutterMediationOnResume() {
        setIsGameOnFlutterActivity(true);
        mediation.getFeatureController().onAppResume(false);
    }

    public AppOpenAdModel getAppOpenAdModel() {
        return appOpenAdModel;
    }

    public BannerAdModel getBannerAdModel() {
        return bannerAdModel;
    }

    /**
     * Builds the route/action/isTablet envelope used by every message sent to Flutter. The ad
     * unit's JSON text is parsed into a nested object. On an exception, whatever was filled so far
     * is returned, never null.
     */
    public JSONObject getBaseParamsForDartCall(String action, AdUnit adUnit) {
        JSONObject basePostData = new JSONObject();
        try {
            basePostData.put("route", "mediation");
            basePostData.put("action", action);
            basePostData.put("isTablet", PSUtil.isTablet());
            if (adUnit != null) {
                basePostData.put("adUnit", new JSONObject(adUnit.getJSONObject()));
            }
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        return basePostData;
    }

    public boolean getConsentChecked() {
        return this.isConsentChecked;
    }

    public boolean getConsentStatusFlag() {
        return this.consentStatusFlag;
    }

    public boolean getDartConfigLoadedAttempted() {
        return this.isDartConfigLoadedAttempted;
    }

    /**
     * True only between a deferred mediationDartConfigLoaded and a later successful one.
     */
    public boolean getDartConfigLoadedPending() {
        return this.isDartConfigLoadedAttempted && !this.isDartConfigLoadedDone;
    }

    /**
     * Lazily built and unsynchronized. Every feature lookup in this class goes through here except
     * getUnifiedTracking, which reads the field directly.
     */
    public FeatureController getFeatureController() {
        if (featureController == null) {
            featureController = new FeatureController();
        }
        return featureController;
    }

    public boolean getFirstSessionOfDay() {
        return this.isFirstSessionOfDay;
    }

    public InterstitialAdModel getInterstitialAdModel() {
        return this.interstitialAdModel;
    }

    public boolean getIsAdAppPause() {
        return isAdAppPause;
    }

    public boolean getIsCMPUser() {
        return this.isCMPUser;
    }

    public boolean getIsGamePause() {
        return this.isGamePause;
    }

    public boolean getIsSessionDataReceived() {
        return this.isSessionDataReceived;
    }

    public Activity getMActivity() {
        return this.mActivity;
    }

    public MediationAoHandler getMediationAoHandler() {
        return this.mediationAoHandler;
    }

    public MediationBannerHandler getMediationBannerHandler() {
        return this.mediationBannerHandler;
    }

    public long getMediationInitAttemptTimestamp() {
        return this.mediationInitAttemptTimeStamp;
    }

    public boolean getMediationInitAttempted() {
        return this.isMediationInitAttempted;
    }

    public boolean getMediationInitDone() {
        return this.isMediationInitDone;
    }

    /**
     * True after initMediation was deferred until setMediationInitDone(true). It gates lifecycle
     * forwarding, setUidNative, getUid and the Dart consent update.
     */
    public boolean getMediationInitPending() {
        return this.isMediationInitAttempted && !this.isMediationInitDone;
    }

    public MediationItHandler getMediationItHandler() {
        return this.mediationItHandler;
    }

    public MediationMidPuzzleHandler getMediationMidPuzzleHandler() {
        return this.mediationMidPuzzleHandler;
    }

    public MediationRvHandler getMediationRvHandler() {
        return this.mediationRvHandler;
    }

    public int getMemoryTrackingUnderSamplingRate() {
        return this.memoryTrackingUnderSamplingRate;
    }

    public boolean getMemoryTrackingViewSwitch() {
        return this.memoryTrackingViewSwitch;
    }

    public String getPuzzleInfo() {
        return this.puzzleInfo;
    }

    public RewardedAdModel getRewardedAdModel() {
        return this.rewardedAdModel;
    }

    public String getRvCoolDownPayersData() {
        return this.rvCoolDownPayersData;
    }

    public String getScreen() {
        return this.screen;
    }

    /**
     * Delegates to the banner handler's own flag, which shouldShowFlutterBanner sets.
     */
    public boolean getShouldShowFlutterBanner() {
        return mediation.getMediationBannerHandler().getShouldShowFlutterBanner();
    }

    public UnifiedTracking getUnifiedTracking() {
        return mediation.featureController.getAdsSdk().getUnifiedTracking();
    }

    /**
     * Returns false when no "a" action is present. Otherwise it returns true unless a branch
     * assigns a result. Unknown actions go to DecisionMaker, and its answer is returned.
     */
    public boolean handleDartCall(@NonNull MethodCall data) {
        boolean toReturn = true;
        String action = data.argument("a");
        if (action == null) {
            return false;
        }
        Log.d("crosswordjam2", "mediation log: Mediation: handleDartCall: " + action);
        if (mediation == null) {
            getInstance();
        }
        switch (action) {
            case "initMediationSdkDefault":
                initMediationSdkDefault();
                break;

            case "grantAllConsents":
                grantConsents();
                break;

            case "revokeAllConsents":
                revokeConsents();
                break;

            case "updateMediationConsentStatus":
                toReturn = updateCurrentConsentStatusFromDart(data.argument("optedOut"), data.argument("optReason"));
                break;

            case "sessionData":
                updateSessionDataReceivedFromDart(data);
                break;

            case "updateUserCoolDownTime":
                updateUserCoolDownTimeNative(data.argument("userCoolDownTime"));
                break;

            case "setMidPuzzleEligible":
                setMidPuzzleEligible();
                break;

            case "unitsComputed":
                mediationDartUnitsComputed(data);
                break;

            case "configLoaded":
                mediationDartConfigLoaded();
                break;

            case "bridgeSetupDone":
                // isFirstSession counts only as the string "1". The purchase info is applied
                // before the bridge-dependent features start, matching the order in
                // updateSessionInfo.
                mediation.getFeatureController().getAdsSdk().updateUserPurchaseInfo(data.argument("userInfoAtSessionStart"), Objects.equals(data.argument("isFirstSession"), "1"));
                mediation.getFeatureController().initBridgeDependentFeatures();
                break;

            case "sendITAvailableTracking":
                sendITAvailableTrackingNative(data.argument("puzzleType"), data.argument("userInCooldown"), data.argument("puzzleClearTime"));
                break;

            case "sendITGameViewRequestTracking":
                sendITGameViewRequestTrackingNative(data.argument("puzzleType"));
                break;

            case "sendMidPuzzleAdAvailableTracking":
                sendMidPuzzleAdAvailableTrackingNative(data.argument("puzzleType"), data.argument("userInCooldown"), data.argument("puzzleClearTime"));
                break;

            case "sendMidPuzzleAdViewRequestTracking":
                sendMidPuzzleAdGameViewRequestTrackingNative(data.argument("placementName"), data.argument("puzzleType"));
                break;

            case "hisCpm":
                getFeatureController().getHistoricDataNative().loadHistoricCpmData(data);
                break;

            case "setLimitedAdTypesInitData":
                mediation.getFeatureController().getLimitedAdTypesInit().setLimitedAdTypesInitData(data);
                break;

            case "itCaching":
                mediation.getMediationItHandler().setItCachingV1Parameters(data);
                break;

            case "setUid":
                // Writes only this instance's uid. It skips both the pending check and the
                // DecisionMaker update that setUidNative performs.
                setUid(data.argument("uid"));
                break;

            case "showTestingPopUp":
                MediationTesting.getInstance().showMediationTestingPopup();
                break;

            case "memoryTracking":
                setMemoryTrackingFeatures(data);
                break;

            case "updateLastPurchaseTimestamp":
                updateLastPurchaseTimestamp(data.argument("amount"), data.argument("isSubscriber"));
                break;

            case "showMediationDebugger":
                decisionMaker.showMediationDebugger();
                break;

            case "crashTracking":
                MonitorAdUnit.enableCrashTracking();
                break;

            case "rvUsersPerDau":
                setRVUsersPerDauParameters();
                break;

            case "rvCoolDownPayers":
                // With the ad-surfacing video feature on, the data is held until
                // updateAdSurfacingValues runs. Otherwise it goes to the game immediately.
                if (mediation.gameSpecificAdmonCallback.getIsAdSurfacingVideoFeatureEnabled()) {
                    mediation.setRvCoolDownPayersData(data.argument("rvCoolDownPayers"));
                } else {
                    AdsGameSpecific.setRvCoolDownPayersParams(data.argument("rvCoolDownPayers"));
                }
                break;

            case "rvAfterReward":
                setRVAfterRewardParameters();
                break;

            case "rvButtonFill":
                setRVButtonFillParameters();
                break;

            case "isAnyITPlacementAvailable":
                // Banner, interstitial and RV availability checks reuse the last stored screen
                // rather than one sent with the call.
                toReturn = isAnyAdAvailableNative(1, getScreen(), false);
                break;

            case "itImpsDauImprovement":
                mediation.getFeatureController().getItImprovement().setItImprovementParameters(data);
                break;

            case "setTimeForNextInterstitial":
                mediationItHandler.setTimeForNextInterstitial(data.argument("timeInSeconds"));
                break;

            case "showAnyITPlacementAvailable":
                toReturn = showAnyAdAvailableNative(1, data.argument("screen"), data.argument("puzzleInfo"));
                break;

            // BANNER CALLS
            case "isPlacementAvailable":
                toReturn = isAnyAdAvailableNative(2, getScreen(), false);
                break;

            case "showPlacement":
                toReturn = showAnyAdAvailableNative(2, data.argument("screen"), data.argument("puzzleInfo"));
                break;

            case "hidePlacement":
                toReturn = hideBannerNative(data.argument("screen"), data.argument("puzzleInfo"));
                break;

            case "showOrHideFlutterBanner":
                // The cast selects the String overload of showOrHideFlutterBanner; the boolean
                // overload is used by showOrHideFlutterScreenBanner.
                toReturn = mediation.getMediationBannerHandler().showOrHideFlutterBanner((String) data.argument("showBanner"));
                break;

            // RV CALLS
            case "isAnyRVPlacementAvailable":
                // Only the exact string "true" promotes the request.
                toReturn = isAnyAdAvailableNative(3, getScreen(), Objects.equals(data.argument("isUserTriggered"), "true"));
                break;

            case "showAnyRVPlacementAvailable":
                toReturn = showAnyAdAvailableNative(3, data.argument("screen"), data.argument("puzzleInfo"));
                break;

            case "rvCaching":
                mediation.getMediationRvHandler().setRvCachingParameters(data);
                break;

            // APP OPEN (AO) CALLS
            case "isAnyAppOpenPlacementAvailable":
                // Each validated branch acts only when validateData accepts all the listed keys.
                if (MediationUtil.validateData(data, new String[]{"screenName"})) {
                    toReturn = isAnyAdAvailableNative(4, data.argument("screenName"), false);
                }
                break;

            case "showAnyAppOpenPlacementAvailable":
                if (MediationUtil.validateData(data, new String[]{"screenName", "puzzleInfo"})) {
                    toReturn = showAnyAdAvailableNative(4, data.argument("screenName"), data.argument("puzzleInfo"));
                }
                break;

            case "setFlagsForAppOpenAds":
                if (MediationUtil.validateData(data, new String[]{"itCompareSwitch", "backFillSwitch", "itCompareMultiplier"})) {
                    toReturn = setFlagsForAppOpenAds(data.argument("itCompareSwitch"), data.argument("backFillSwitch"), data.argument("itCompareMultiplier"));
                }
                break;

            case "setIsAdAppPause":
                if (MediationUtil.validateData(data, new String[]{"val", "adTypeShown"})) {
                    mediation.setIsAdAppPause(Boolean.parseBoolean(data.argument("val")), data.argument("adTypeShown"));
                }
                break;

            // MID PUZZLE AD CALLS
            case "isAnyMidPuzzleAdPlacementAvailable":
                // Availability reads the "screenName" key, while the show action below reads
                // "screen".
                toReturn = isAnyAdAvailableNative(5, data.argument("screenName"), false);
                break;

            case "showAnyMidPuzzleAdPlacementAvailable":
                toReturn = showAnyAdAvailableNative(5, data.argument("screen"), data.argument("puzzleInfo"));
                break;

            case "viewFailRetry":
                mediation.getFeatureController().getViewFailRetry().setViewFailRetryParameters(data);
                break;

            case "onPuzzleClearSendData":
                // Integer.parseInt throws on a missing or non-numeric puzzleNum before any
                // puzzle-clear work runs.
                onPuzzleClearSendData(data.argument("puzzleType"), data.argument("puzzleClearTime"), Integer.parseInt(data.argument("puzzleNum")));
                break;

            case "scheduleItCall":
                mediation.getMediationItHandler().checkAndScheduleNextItCall(true);
                break;

            case "computedRevenue":
                if (MediationUtil.validateData(data, new String[]{"computedRevenue"})) {
                    String computedRevenue = data.argument("computedRevenue");
                    mediation.gameSpecificAdmonCallback.sendRevenueJSCallback(computedRevenue);
                }
                break;

            default:
                toReturn = decisionMaker.handleDartCall(data);
                break;
        }
        return toReturn;
    }

    public boolean isDartUnitsComputed() {
        return this.dartUnitsComputed;
    }

    public boolean isGameOnFlutterActivity() {
        return this.isGameOnFlutterActivity;
    }

    public boolean isRVButtonFillEnabledForUser() {
        return this.rvButtonFillEnabledForUser;
    }

    public void lowMemory() {
        decisionMaker.handleOnLowMemoryWarning();
    }

    /**
     * A deferred call records the attempt. That makes initMediationSdkDefault return early, so the
     * default units cannot replace the config still on its way.
     */
    public void mediationDartConfigLoaded() {
        if (mediation.getFeatureController().getAdsSdkInitDelay().shouldDelayAdsInit()) {
            mediation.setDartConfigLoadedAttempted(true);
            return;
        }
        AdsGameSpecific.mediationDartConfigLoaded();
        mediation.setDartConfigLoadedDone(true);
    }

    /**
     * Each lifecycle forwarder below becomes a no-op while a deferred mediation init is pending,
     * because DecisionMaker's provider has not started yet.
     */
    public void mediationOnBackPressed() {
        if (mediation.getMediationInitPending()) {
            return;
        }
        decisionMaker.onBackPressed();
    }

    public void mediationOnCreate() {
        if (mediation.getMediationInitPending()) {
            return;
        }
        decisionMaker.onCreate();
    }

    public void mediationOnDestroy() {
        if (mediation.getMediationInitPending()) {
            return;
        }
        decisionMaker.onDestroy();
    }

    /**
     * A pause counts as real only when it is not caused by starting the Flutter activity. A real
     * pause that is not from an ad sets the "actual_minimize" app-open flag. The game is marked
     * paused on a real pause or an ad pause. Crash tracking saves its object unless the session
     * crash flag is set.
     */
    public void mediationOnPause() {
        if (mediation.getMediationInitPending()) {
            return;
        }
        decisionMaker.onPause();
        boolean flutterActivityStartNotPending = !FlutterBaseActivity.getIsFlutterActivityStartPending();
        if (flutterActivityStartNotPending && !mediation.getIsAdAppPause()) {
            AdsGameSpecific.setFlagNotShowAppOpenAdOnResume("actual_minimize");
        }
        if (flutterActivityStartNotPending || mediation.getIsAdAppPause()) {
            mediation.setIsGamePause(true);
        }
        MonitorAdUnit.setAnrFlagValue(false);
        if (MonitorAdUnit.isCrashTrackingEnabled) {
            if (!MonitorAdUnit.getMonitorAdUnitObj().getIsSessionCrashFlagEnabled()) {
                MonitorAdUnit.saveMonitorAdUnitObj();
            }
        }
        AudioAdController.getAudioAdControllerInstance().handleActivityState(mediation.getMActivity(), false);
        mediation.getFeatureController().onAppPause(true, flutterActivityStartNotPending);
        // Only real pauses stamp the pause time and add the foreground span to the time-since
        // counters. Example: pausing only to open the Flutter activity leaves both untouched.
        if (flutterActivityStartNotPending) {
            FileManager.saveLongDataInSharedPref("prefs_mediation", "last_app_pause_time", MediationUtil.getCurrentTimestamp());
            updateTimeSinceLastCloseOfFullScreenAds();
        }
    }

    /**
     * Crash-bounce tracking and the ad unit update on resume run before DecisionMaker sees the
     * restart.
     */
    public void mediationOnRestart() {
        if (mediation.getMediationInitPending()) {
            return;
        }
        MonitorAdUnit.getMonitorAdUnitObj().sendCrashBounceTracking(false);
        MonitorAdUnit.getMonitorAdUnitObj().updateAdUnitOnMediationResume();
        decisionMaker.onRestart();
    }

    /**
     * The native activity is in front again, so the Flutter-activity and game-pause flags are
     * cleared before DecisionMaker and the feature controller resume.
     */
    public void mediationOnResume() {
        if (mediation.getMediationInitPending()) {
            return;
        }
        setIsGameOnFlutterActivity(false);
        mediation.setIsGamePause(false);
        decisionMaker.onResume();
        MonitorAdUnit.setAnrFlagValue(true);
        AudioAdController.getAudioAdControllerInstance().handleActivityState(mediation.getMActivity(), true);
        mediation.getFeatureController().onAppResume(true);
        long lastAppResumeTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_resume_time");
        long lastAppPauseTime = FileManager.getLongDataFromSharedPref("prefs_mediation", "last_app_pause_time");
        // The resume time moves only after a newer pause has been recorded, or when none is stored
        // yet. Repeated resumes with
        // no pause between them keep the start of the current foreground stretch that
        // updateTimeSinceLastCloseOfFullScreenAds measures from.
        if (lastAppPauseTime > lastAppResumeTime || lastAppResumeTime <= 0L) {
            FileManager.saveLongDataInSharedPref("prefs_mediation", "last_app_resume_time", MediationUtil.getCurrentTimestamp());
        }
    }

    public void mediationOnStart() {
        if (mediation.getMediationInitPending()) {
            return;
        }
        decisionMaker.onStart();
    }

    public void mediationOnStop() {
        if (mediation.getMediationInitPending()) {
            return;
        }
        decisionMaker.onStop();
    }

    /**
     * Trims INTERSTITIAL and REWARDED historic data to the same window length that DecisionMaker
     * uses for full-screen CPMs.
     */
    public void pruneKmpHistoricClientData() {
        int windowSize = decisionMaker.getHistoricFullScreenAdsCpmLength();
        mediation.getFeatureController().getHistoricDataNative().pruneKmpHistoricAdTypeData("INTERSTITIAL", windowSize);
        mediation.getFeatureController().getHistoricDataNative().pruneKmpHistoricAdTypeData("REWARDED", windowSize);
    }

    public void setActivity(Activity activity) {
        mediation.setMActivity(activity);
    }

    public void setConsentChecked(boolean consentChecked) {
        this.isConsentChecked = consentChecked;
    }

    public void setConsentStatusFlag(boolean consentStatusFlag) {
        this.consentStatusFlag = consentStatusFlag;
    }

    public void setDartConfigLoadedAttempted(boolean dartConfigLoadedAttempted) {
        this.isDartConfigLoadedAttempted = dartConfigLoadedAttempted;
    }

    public void setDartConfigLoadedDone(boolean dartConfigLoadedDone) {
        this.isDartConfigLoadedDone = dartConfigLoadedDone;
    }

    public void setDartUnitsComputed(Boolean isComputed) {
        this.dartUnitsComputed = isComputed;
    }

    public void setFirstSessionOfDay(boolean isFirstSessionOfDay) {
        this.isFirstSessionOfDay = isFirstSessionOfDay;
    }

    public void setFlutterActivity(Activity activity) {
        mediation.setMFlutterActivity(activity);
    }

    public void setGameSpecificCallbacks(GameSpecificAdmonCallback callback) {
        mediation.gameSpecificAdmonCallback = callback;
    }

    /**
     * Also records the shown ad type on MonitorAdUnit. The flag stays set until something calls
     * this again; mediationOnPause reads it to tell ad-caused pauses apart.
     */
    public void setIsAdAppPause(boolean isAdAppPause, String adTypeShown) {
        this.isAdAppPause = isAdAppPause;
        MonitorAdUnit.getMonitorAdUnitObj().setAdTypeDisplayed(adTypeShown);
    }

    public void setIsCMPUser(boolean isCMPUser) {
        this.isCMPUser = isCMPUser;
    }

    public void setIsGameOnFlutterActivity(boolean isGameOnFlutterActivity) {
        this.isGameOnFlutterActivity = isGameOnFlutterActivity;
    }

    public void setIsGamePause(boolean isGamePause) {
        this.isGamePause = isGamePause;
    }

    public void setIsSessionDataReceived(Boolean isSessionDataReceived) {
        this.isSessionDataReceived = isSessionDataReceived;
    }

    public void setMActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void setMFlutterActivity(Activity activity) {
        this.mFlutterActivity = activity;
    }

    /**
     * Stamps the current time through MediationUtil, the same clock used for the pause and resume
     * timestamps.
     */
    public void setMediationInitAttemptTimestamp() {
        this.mediationInitAttemptTimeStamp = MediationUtil.getCurrentTimestamp();
    }

    public void setMediationInitAttempted(boolean mediationInitAttempted) {
        this.isMediationInitAttempted = mediationInitAttempted;
    }

    public void setMediationInitDone(boolean mediationInitDone) {
        this.isMediationInitDone = mediationInitDone;
    }

    public void setMemoryTrackingUnderSamplingRate(int val) {
        this.memoryTrackingUnderSamplingRate = val;
    }

    public void setMemoryTrackingViewSwitch(boolean val) {
        this.memoryTrackingViewSwitch = val;
    }

    protected void setPuzzleInfo(String puzzleInfo) {
        this.puzzleInfo = puzzleInfo;
    }

    public void setRVButtonFillEnabledForUser(Boolean enableRVButtonFill) {
        this.rvButtonFillEnabledForUser = enableRVButtonFill;
    }

    public void setRvCoolDownPayersData(String rvCoolDownPayersData) {
        this.rvCoolDownPayersData = rvCoolDownPayersData;
    }

    protected void setScreen(String screen) {
        this.screen = screen;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void showOrHideFlutterScreenBanner(boolean shouldShow) {
        mediationBannerHandler.showOrHideFlutterBanner(shouldShow);
    }

    /**
     * Sends the values to the game first, then forwards any payer cooldown data held back by the
     * "rvCoolDownPayers" action. An empty stored string forwards nothing.
     */
    public void updateAdSurfacingValues(String data) {
        mediation.gameSpecificAdmonCallback.makeGameCall("mediationObj", "updateAdSurfacingValues", data);
        if (!mediation.getRvCoolDownPayersData().isEmpty()) {
            AdsGameSpecific.setRvCoolDownPayersParams(mediation.getRvCoolDownPayersData());
        }
    }

    /**
     * A null unit is logged as a debug counter and still reported, with trackITCompare false.
     * IT-compare tracking applies only to successful loads while RV button fill is on.
     */
    public void updateAdUnitLoadStatus(boolean status, AdUnit adUnit) {
        if (adUnit == null) {
            Track.trackCounter("debug", "ad_tracking", "placement_load_status", status + "", "ad_unit_null", "", "", "", "");
        }
        boolean trackITCompare = false;
        // An interstitial-prefixed name counts, ignoring case, but only while RV caching is on.
        // "RV_BACKFILL" counts either way, and mediation ad type 3 is the fallback. Example:
        // caching off, name "INTERSTITIAL_A", type 1 gives false.
        if (adUnit != null && status && mediation.isRVButtonFillEnabledForUser()) {
            if (mediation.getMediationRvHandler().isRvCachingEnabledForUser() && adUnit.getName().toLowerCase(Locale.US).startsWith("INTERSTITIAL".toLowerCase(Locale.US))) {
                trackITCompare = true;
            } else {
                if (adUnit.getName().equals("RV_BACKFILL")) {
                    trackITCompare = true;
                }
            }
            if (!trackITCompare) {
                if (adUnit.getMediationAdType() == 3) {
                    trackITCompare = true;
                }
            }
        }
        AdsGameSpecific.updatePlacementLoadStatus(status, adUnit, trackITCompare);
    }

    /**
     * Maps the game's privacy-policy status onto grantConsents or revokeConsents, so the
     * init-delay rules of those methods apply here too.
     */
    public void updateConsentStatus() {
        boolean isGrantConsent = AdsGameSpecific.getGamePrivacyPolicyStatus();
        Log.d("crosswordjam2", "mediation log: Mediation: updateConsentStatus: going to call grant/revoke consent: " + isGrantConsent);
        if (isGrantConsent) {
            grantConsents();
        } else {
            revokeConsents();
        }
    }

    /**
     * Tells the game first, then sends Flutter the status as the string "true" or "false". If
     * building the message fails, the route and action already set are still sent.
     */
    public void updateFlutterConsentStatus(boolean isGranted) {
        GameSpecific.updateCurrentConsentStatusToGame(isGranted);
        JSONObject basePostData = new JSONObject();
        try {
            basePostData.put("route", "mediation");
            basePostData.put("action", "updateConsentStatus");
            basePostData.put("status", isGranted + "");
        } catch (Exception ex) {
            Analytics.logException(ex);
        }
        FlutterBridge.sendDataToFlutterModule(basePostData.toString(), false);
    }

    /**
     * A banner click (ps ad type 2) records the unit and marks an ad pause, so the onPause that
     * follows is treated as ad-caused and does not set "actual_minimize".
     */
    public void updateForAdClick(@NonNull AdUnit adUnit) {
        if (adUnit.getPsAdType() == 2) {
            MonitorAdUnit.getMonitorAdUnitObj().setLastAdUnitUsed(adUnit);
            mediation.setIsAdAppPause(true, "BANNER");
        }
        AdsGameSpecific.afterClick(adUnit);
    }

    public void updateForAdView(AdUnit adUnit) {
        AdsGameSpecific.afterView(adUnit);
    }

    public void updateForAdViewFail(int placementType) {
        AdsGameSpecific.afterViewFail(placementType);
    }

    /**
     * true selects the Flutter activity; false selects the native game activity.
     */
    public Activity getMActivity(boolean flutterActivity) {
        return flutterActivity ? mFlutterActivity : mActivity;
    }

    /**
     * Returns "" while init is pending. Otherwise a missing uid is loaded from the User sync id,
     * after setting User's context from the native activity if needed. On an exception "" is
     * returned and the field stays null, so the next call tries again.
     */
    public String getUid() {
        if (mediation.getMediationInitPending()) {
            return "";
        }
        String uid = mediation._getUid();
        if (uid == null) {
            try {
                if (!User.isContextSet()) {
                    User.setContext(mediation.getMActivity());
                }
                User user = User.get();
                mediation.setUid(user.getSyncId());
                uid = mediation._getUid();
            } catch (Exception ex) {
                uid = "";
                Log.e("crosswordjam2", "mediation log: sync id: exception fetching from native " + ex.getMessage());
            }
        }
        return uid;
    }
}

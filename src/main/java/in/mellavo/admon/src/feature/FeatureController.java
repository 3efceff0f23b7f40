/*
 * Owns one instance of each ad feature and sets them up in stages as the mediation layer learns
 * more: bridge details, consent, hard-coded variants, session variants and runtime data. Each
 * stage reads switches from the game callback on the Mediation singleton and initializes only the
 * features that are switched on. The consent, variant and runtime stages keep a done flag, so
 * later calls to them are ignored. Pause and resume hooks forward to the time-on-ad and SDK
 * features. sendDataBeforeAdLoad pushes network data, enrichment ids and the UID token before each
 * ad load. The getters return the same instances, so callers share their state.
 */
package in.mellavo.admon.src.feature;

import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.feature.RequestEnrichment.RequestEnrichment;
import in.mellavo.admon.src.feature.ViewFailRetry.ViewFailRetry;
import in.mellavo.admon.src.feature.adSurfacing.AdSurfacing;
import in.mellavo.admon.src.feature.adsLoadingNudge.AdsLoadingNudge;
import in.mellavo.admon.src.feature.adsSdk.AdsSdk;
import in.mellavo.admon.src.feature.adsSdkInitDelay.AdsSdkInitDelay;
import in.mellavo.admon.src.feature.forceCloseAds.ForceCloseAds;
import in.mellavo.admon.src.feature.historicDataNative.HistoricDataNative;
import in.mellavo.admon.src.feature.itAdOnTime.ITAdOnTime;
import in.mellavo.admon.src.feature.itImprovement.ItImprovement;
import in.mellavo.admon.src.feature.limitedAdTypesInit.LimitedAdTypesInit;
import in.mellavo.admon.src.feature.spinnerOpts.SpinnerOpts;
import in.mellavo.admon.src.model.UidIntegration;
import in.mellavo.common.Analytics;

import java.util.Objects;

import org.json.JSONObject;

public class FeatureController {
    /**
     * Done flags for the one-shot stages. Nothing ever sets them back to false, so each stage
     * completes at most once per controller.
     */
    private boolean initVariantDependentFeaturesDone = false;
    private boolean initConsentDependentFeaturesDone = false;
    private boolean updateRuntimeDone = false;
    /**
     * Only written through setIsOdeeoSdkInitPending and read through its getter; the controller
     * itself never acts on it.
     */
    private boolean isOdeeoSdkInitPending = false;

    /**
     * Feature objects are created with the controller and never replaced, so every getter below
     * always returns the same instance.
     */
    private final ForceCloseAds _forceCloseAds = new ForceCloseAds();
    private final AdsLoadingNudge _adsLoadingNudge = new AdsLoadingNudge();
    private final RequestEnrichment _requestEnrichment = new RequestEnrichment();
    private final SpinnerOpts _spinnerOpts = new SpinnerOpts();
    private final AdSurfacing _adSurfacing = new AdSurfacing();
    private final AdsSdkInitDelay _adsSdkInitDelay = new AdsSdkInitDelay();
    private final ItImprovement _itImprovement = new ItImprovement();

    private final ViewFailRetry _viewFailRetry = new ViewFailRetry();
    private final LimitedAdTypesInit _limitedAdTypesInit = new LimitedAdTypesInit();
    private final HistoricDataNative _historicDataNative = new HistoricDataNative();
    private final ITAdOnTime _itAdOnTime = new ITAdOnTime();
    private final AdsSdk _adsSdk = new AdsSdk();

    public AdsLoadingNudge getAdsLoadingNudge() {
        return _adsLoadingNudge;
    }

    public AdsSdk getAdsSdk() {
        return _adsSdk;
    }

    public AdsSdkInitDelay getAdsSdkInitDelay() {
        return _adsSdkInitDelay;
    }

    public ForceCloseAds getForceCloseAds() {
        return _forceCloseAds;
    }

    public HistoricDataNative getHistoricDataNative() {
        return _historicDataNative;
    }

    public boolean getIsOdeeoSdkInitPending() {
        return isOdeeoSdkInitPending;
    }

    public ITAdOnTime getItAdOnTime() {
        return _itAdOnTime;
    }

    public ItImprovement getItImprovement() {
        return _itImprovement;
    }

    public LimitedAdTypesInit getLimitedAdTypesInit() {
        return _limitedAdTypesInit;
    }

    public RequestEnrichment getRequestEnrichmentController() {
        return _requestEnrichment;
    }

    public ViewFailRetry getViewFailRetry() {
        return _viewFailRetry;
    }

    /**
     * Features which depend on bridge details
     */
    public void initBridgeDependentFeatures() {
        // The force-close feature is passed in so the time-on-ad feature can read it. This method
        // has no done flag, so every call repeats both steps.
        _itAdOnTime.updateFeatureFlagToGame(_forceCloseAds);
        _adsSdk.initBridgeDependentFeatures();
    }

    /**
     * Features which depend on GDPR consent info
     */
    public void initConsentDependentFeatures(){
        if (initConsentDependentFeaturesDone) {
            return;
        }

        // The flag is set before any work, so a later call returns early even if a step below
        // throws.
        initConsentDependentFeaturesDone = true;

        // UID integration starts only with consent. Request enrichment is gated separately by the
        // game switch and checks consent again inside its own initialize.
        if(Mediation.getInstance().getConsentStatusFlag()){
            UidIntegration.initializeUidIntegrationFeature();
        }

        if(Mediation.getInstance().gameSpecificAdmonCallback.getIsRequestEnrichmentFeatureEnabled()){
            _requestEnrichment.initialize();
        }
    }

    /**
     * Features which depend on hard-coded experiment variant info
     */
    public void initHardCodedVariantDependentFeatures(String hardcodedVariants) {
        // Any parse or type error is logged and the delay feature is skipped. For example,
        // {"admon_ads_sdk_init": 2} with the game switch on calls initialize(2), while a missing
        // key leaves the feature untouched.
        try {
            JSONObject hardcodedVariantsObj = new JSONObject(hardcodedVariants);

            if (Mediation.getInstance().gameSpecificAdmonCallback.getIsAdsSdkInitDelayEnabled() &&
                hardcodedVariantsObj.has("admon_ads_sdk_init")) {
                int adsSdkInit = hardcodedVariantsObj.getInt("admon_ads_sdk_init");
                _adsSdkInitDelay.initialize(adsSdkInit);
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public void initVariantDependentFeatures(boolean isPrecall) {
        // Unless this is the precall, both session data and dart units must be ready. This return
        // comes before the done flag is set, so an early call can be repeated once both are ready.
        if (!isPrecall &&
            (!Mediation.getInstance().getIsSessionDataReceived() || !Mediation.getInstance().isDartUnitsComputed())) {
            return;
        }

        if (initVariantDependentFeaturesDone) {
            return;
        }

        initVariantDependentFeaturesDone = true;

        int calendarDayOfUser = Mediation.getInstance().gameSpecificAdmonCallback.getCalendarDayOfUser();
        // Payer status arrives as a string, and only the exact value "1" counts. Null or any other
        // value means non-payer.
        boolean isPayer = Objects.equals(Mediation.getInstance().gameSpecificAdmonCallback.getIsPayer(), "1");

        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsForceCloseAdsEnabled()) {
            _forceCloseAds.initialize();
        }
        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsAdsLoadingNudgeEnabled()) {
            _adsLoadingNudge.initialize(calendarDayOfUser, isPayer);
        }
        if (Mediation.getInstance().gameSpecificAdmonCallback.getIsSpinnerOptsEnabled()) {
            _spinnerOpts.initialize();
        }

        // Ad surfacing is initialized here with no game switch; updateRuntime may initialize it
        // again on a first launch.
        _adSurfacing.initialize();
    }

    public void onAppPause(boolean itAdOnTimeEnabledForCurrentGame, boolean adsSdkSessionTrackingEnabled) {
        // The caller decides eligibility through the two booleans, so this method checks no
        // switches of its own.
        if (itAdOnTimeEnabledForCurrentGame) {
            _itAdOnTime.onAppPause();
        }
        if (adsSdkSessionTrackingEnabled) {
            _adsSdk.onAppPause();
        }
    }

    public void onAppResume(boolean itAdOnTimeEnabledForCurrentGame) {
        if (itAdOnTimeEnabledForCurrentGame) {
            _itAdOnTime.onAppResume(_forceCloseAds);
        }
        // Unlike onAppPause, the SDK feature is resumed here without a session-tracking check.
        _adsSdk.onAppResume();
    }

    public void setIsOdeeoSdkInitPending(boolean value) {
        isOdeeoSdkInitPending = value;
    }

    /**
     * Features which depend on runtime data; runs only once
     */
    public void updateRuntime() {
        // The done flag is set only at the end, so if a step below throws, the whole method runs
        // again on the next call.
        if (updateRuntimeDone) {
            return;
        }

        if (_adsSdkInitDelay.isFeatureEnabled()) {
            _adsSdkInitDelay.loadRuntime();
            _adsSdkInitDelay.checkAdsSdkInitDelay();
        }
        // The second ad surfacing initialize happens only on the user's first launch and only when
        // the banner part reports itself eligible.
        if (_adSurfacing.getAdSurfacingBanner().isFeatureEligible() &&
            Mediation.getInstance().gameSpecificAdmonCallback.getFirstLaunch()) {
            _adSurfacing.initialize();
        }

        updateRuntimeDone = true;
    }

    public void sendDataBeforeAdLoad() {
        // All three sends share one try block, so a failure in an earlier step skips the later
        // ones for this load.
        try {
            _adsSdk.updateNetworkData();

            // The same enabled check also runs inside sendEnrichmentIdToNetworks; here it avoids
            // the call when the feature is off.
            if(_requestEnrichment.getIsRequestEnrichmentFeatureEnabled()){
                _requestEnrichment.sendEnrichmentIdToNetworks();
            }

            UidIntegration.getUidIntegrationObj().setUidTokenToNetworks();
        } catch(Exception e) {
            // sending data to networks is best-effort
        }
    }
}

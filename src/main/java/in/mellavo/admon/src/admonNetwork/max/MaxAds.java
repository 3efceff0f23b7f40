/*
 * Connects the app's mediation layer to the AppLovin MAX SDK through one lazily created instance.
 * It starts the SDK once consent, Dart session data and ad-unit IDs allow it, then hands banner,
 * interstitial, rewarded and app-open work to per-format handlers. SDK callbacks for load,
 * display, hide, click, revenue and creative IDs arrive here. Each is recorded with DecisionMaker
 * by ad-unit ID, then routed by the unit's mediation ad type or its current use. The shared flags
 * maxInitComplete, consentChecked and adUnitsInitDone gate checkAndInitAdUnits, so ad units start
 * once: after the SDK init callback, after Dart units are computed, and after consent was checked
 * or the game privacy policy status is true. Dart method calls arrive through handleDartCall and
 * updateSessionDataReceivedFromDart and set price ceilings, floors, variants and caching data.
 */
package in.mellavo.admon.src.admonNetwork.max;

import io.flutter.plugin.common.MethodCall;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.model.adUnitModel.AdUnit;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.InternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.features.MaxFeatureController;
import in.mellavo.admon.src.admonNetwork.max.features.deInit.CustomAdUnitInit;
import in.mellavo.admon.src.admonNetwork.max.features.selectiveInit.SelectiveInit;
import in.mellavo.admon.src.admonNetwork.max.model.appOpen.multipleAdUnit.MaxMediationAppOpenController;
import in.mellavo.admon.src.admonNetwork.max.model.appOpen.singleAdUnit.MaxMediationAppOpen;
import in.mellavo.admon.src.admonNetwork.max.model.banners.MaxMediationBannerHandler;
import in.mellavo.admon.src.admonNetwork.max.model.banners.singleAdUnit.MaxMediationBanners;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.MaxMediationInterstitialHandler;
import in.mellavo.admon.src.admonNetwork.max.model.interstitials.singleAdUnit.MaxMediationInterstitials;
import in.mellavo.admon.src.admonNetwork.max.model.midPuzzleAds.MaxMediationMidPuzzleAds;
import in.mellavo.admon.src.admonNetwork.max.model.videos.MaxMediationRewardedVideos;
import in.mellavo.admon.src.admonNetwork.max.networks.aps.MaxMediationAPS;
import in.mellavo.admon.src.admonNetwork.max.networks.aps.MaxMediationAPSBanners;
import in.mellavo.admon.src.admonNetwork.max.networks.aps.MaxMediationAPSRewardedVideos;
import in.mellavo.admon.src.admonNetwork.max.networks.aps.MaxMediationAPSVideoInterstitials;
import in.mellavo.admon.src.admonNetwork.max.networks.mintegral.MaxMediationMintegral;
import in.mellavo.admon.src.audio.AudioAdController;
import in.mellavo.admon.src.audio.AudioAdHandler;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.controller.MediationItHandler;
import in.mellavo.admon.src.controller.TrackingHandler;
import in.mellavo.admon.src.interfaces.AoInterface;
import in.mellavo.admon.src.interfaces.BannerInterface;
import in.mellavo.admon.src.interfaces.ItInterface;
import in.mellavo.admon.src.interfaces.MaxInterface;
import in.mellavo.admon.src.interfaces.MediationInterface;
import in.mellavo.admon.src.interfaces.RvInterface;
import in.mellavo.admon.src.model.DecisionMaker;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One object implements the app's mediation interfaces and all the MAX listener interfaces. SDK
 * events and app requests therefore pass through the same routing methods. Each format handler
 * receives this instance when it is built in the constructor.
 */
public class MaxAds implements MediationInterface, BannerInterface, ItInterface, RvInterface, MaxInterface, AoInterface, MaxAdViewAdListener, MaxAdListener, MaxRewardedAdListener, MaxAdRevenueListener, MaxAdReviewListener {

    /**
     * Holds the single instance. It is created on the first getInstance call and reused for the
     * rest of the process.
     */
    private static MaxAds maxAds = null;
    /**
     * Taken from Mediation.getInstance() in the constructor. It supplies the activity, the game
     * callback, the Dart-units state and the per-format mediation handlers used throughout.
     */
    private final Mediation mediation;

    /**
     * These five collaborators are built once in the constructor and never replaced. Ad-type
     * routing sends banners, interstitials and multiple app-open caching to them, and feature
     * checks such as selective init go through them too.
     */
    private final MaxMediationBannerHandler _maxMediationBannerHandler;
    private final MaxMediationInterstitialHandler _maxMediationInterstitialHandler;
    private final MaxFeatureController _maxFeatureController;
    private final MaxMediationAppOpenController _maxMediationAppOpenController;
    private final CustomAdUnitInit _customAdUnitInit;
    /**
     * The three variants stay 0 until updateSessionDataReceivedFromDart copies them from Dart.
     * checkAndLoadCustomAdapterConfig passes them on, so a load before that call would send 0 for
     * each.
     */
    private int bannerVariant = 0;
    private int interstitialVariant = 0;
    private int videoVariant = 0;
    /**
     * Set true only in the SDK init callback. Together with maxInitInProgress, it keeps init()
     * from starting a second SDK initialization.
     */
    private Boolean maxInitComplete = false;
    /**
     * Set true just before the asynchronous initialize call and cleared in its callback. A
     * repeated init() during that window therefore does nothing.
     */
    private boolean maxInitInProgress = false;
    /**
     * Counts successful loads per ad-unit ID. onAdLoaded increments it, resetLoadCountForAdUnit
     * clears an entry, and getLoadCountForAdUnit reads it, giving 0 for an ID with no entry.
     */
    private final HashMap<String, Integer> ecaAdUnitLoadCount = new HashMap<>();
    /**
     * Holds the last consent decision. consentChecked records only that grantConsent or
     * revokeConsent ran at all, whichever answer it gave.
     */
    private boolean isConsentGranted=false;
    private Boolean consentChecked=false;
    /**
     * One-way latch set inside checkAndInitAdUnits. It ensures the banner, interstitial, rewarded
     * and app-open handlers are initialized at most once per instance.
     */
    private boolean adUnitsInitDone = false;
    /**
     * Raw ad-unit JSON that updateAdUnits stores while the SDK is not yet initialized. initMax
     * refuses to start under selective init while this is empty, unless the default flow was
     * chosen, and the init callback applies the stored value.
     */
    private String adUnitsComputed = "";
    /**
     * Becomes true on the first payload that is neither null nor "{}". getAdUnitsComputed exposes
     * it, so that getter reports arrival, not the data itself.
     */
    private boolean updateAdUnitsReceived = false;
    /**
     * Set by initMediationDefault or by an empty payload under selective init. It lets initMax
     * proceed under selective init even though no ad-unit JSON was computed.
     */
    private boolean selectiveInitByDefaultFlow = false;

    public MaxMediationAPS maxMediationAPS = new MaxMediationAPS();
    public MaxMediationAPSBanners maxMediationAPSBanners = new MaxMediationAPSBanners();
    public MaxMediationAPSVideoInterstitials maxMediationAPSVideoInterstitials = new MaxMediationAPSVideoInterstitials();
    public MaxMediationAPSRewardedVideos maxMediationAPSRewardedVideos = new MaxMediationAPSRewardedVideos();


    /**
     * Construction order matters. mediation must be set before the feature controller and
     * CustomAdUnitInit receive it. CustomAdUnitInit also takes the multiple-banner and
     * interstitial controllers from the two handlers, so those handlers must already exist.
     */
    private MaxAds() {
        this.mediation = Mediation.getInstance();
        _maxMediationBannerHandler = MaxMediationBannerHandler.getMaxMediationBannerHandler(this);
        _maxMediationInterstitialHandler = MaxMediationInterstitialHandler.getMaxMediationInterstitialHandler(this);
        _maxMediationAppOpenController = MaxMediationAppOpenController.getMaxMediationAppOpenControllerInstance(this);
        _maxFeatureController = MaxFeatureController.getMaxFeatureControllerInstance(this.mediation, this);
        _customAdUnitInit = new CustomAdUnitInit(this.mediation, this, _maxMediationBannerHandler.getMaxMediationMultipleBanners(), _maxMediationInterstitialHandler.getMaxMediationInterstitialsController());
    }

    /**
     * Requests custom adapter data only when the feature is enabled and three conditions hold:
     * session data has arrived, Dart units are computed, and the SDK has finished init. It is
     * called from both checkAndInitAdUnits and updateSessionDataReceivedFromDart, so whichever of
     * those runs last while the conditions hold triggers the load. It passes the current variants
     * and consent value.
     */
    private void checkAndLoadCustomAdapterConfig() {
        if(!this.mediation.gameSpecificAdmonCallback.getIsCustomAdapterEnabled()) return;
        if(!(this.mediation.getIsSessionDataReceived() && this.mediation.isDartUnitsComputed() && maxInitComplete)) return;
        CustomAdapterController.getInstance().loadCustomAdapterData(mediation.gameSpecificAdmonCallback.getGameId(), mediation.gameSpecificAdmonCallback.getEnvironment(), this.mediation.getFirstSessionOfDay(), this.bannerVariant, this.interstitialVariant, this.videoVariant, getConsentStatus(), this.mediation.getMActivity());
    }

    /**
     * Runs on a new background thread. It copies the mediation uid into the SDK only when the SDK
     * has no user identifier yet, so an identifier already set is never overwritten.
     */
    private void checkAndSetUid() {
        Runnable runnable = () -> {
            String mediationUid = AppLovinSdk.getInstance(this.mediation.getMActivity()).getSettings().getUserIdentifier();

            if (mediationUid == null || mediationUid.isEmpty()) {
                setMediationUid(this.mediation.getUid());
            }
        };

        new Thread(runnable).start();
    }

    /**
     * For an ad whose network name equals "ps custom network 2", ignoring case, the reported
     * revenue is replaced by the external controller's CPM for that placement, divided by 1000 to
     * give per-impression revenue. For example, a CPM of 2.5 gives 0.0025. A CPM of -1 means no
     * value was recorded, and the SDK revenue is kept.
     */
    private double getActualRevenueForCustomAdapter(MaxAd ad) {
        double revenue = ad.getRevenue();
        String placementId = ad.getPlacement();

        if(ad.getNetworkName().equalsIgnoreCase("ps custom network 2")) {
            double cpm = ExternalCustomAdapterController.getInstance().getAdShownNetworkCpm(placementId);
            if(cpm != -1) return cpm / 1000;
        }

        return revenue;
    }

    /**
     * Lazily creates the single instance on first use. Every later call returns that same object,
     * and the constructor runs only on that first call.
     */
    public static MaxAds getInstance(){
        if(maxAds == null){
            maxAds = new MaxAds();
        }
        return maxAds;
    }

    /**
     * Builds the default configuration first. When the selective-init feature is eligible, it
     * rebuilds the configuration with the selective-init ad-unit IDs, so the SDK initializes just
     * those units. initMax pushes the IDs into SelectiveInit before calling this method.
     */
    private AppLovinSdkInitializationConfiguration getMaxInitConfig(){
        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", this.mediation.getMActivity()).setMediationProvider("max").build();

        if(_maxFeatureController.getSelectiveInitInstance().getSelectiveInitFeatureEligibility()) {
            initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", this.mediation.getMActivity()).setMediationProvider("max").setAdUnitIds(_maxFeatureController.getSelectiveInitInstance().getAdUnitIdsData()).build();
            StringBuilder builder = new StringBuilder();
            builder.append("mediation log: max: selectiveInit: adUnitIds initialized by max: ");
            builder.append(initConfig.getAdUnitIds());
        }

        return initConfig;
    }

    private int getNumBNAdUnitsActive() {
        return this._maxMediationBannerHandler.getAdUnitsActive();
    }

    private int getNumITAdUnitsActive() {
        return MaxMediationInterstitials.maxITObj.getAdUnitsActive();
    }

    /**
     * Adds one to the rewarded count when the interstitial object reports RV backfill active,
     * because that backfill unit counts as rewarded. For example, 2 active rewarded units plus
     * active backfill gives 3.
     */
    private int getNumRVAdUnitsActive() {
        int rvAdUnitActive = 0;
        rvAdUnitActive = rvAdUnitActive + MaxMediationRewardedVideos.maxRVObj.getAdUnitsActive();
        if(MaxMediationInterstitials.maxITObj.isRVBackfillActive()) {
            rvAdUnitActive++;
        }

        return rvAdUnitActive;
    }

    /**
     * These totals and the active counts above feed only sendCustomAdUnitInitTracking, where they
     * become the genus and species tracking fields.
     */
    private int getTotalNumOfBNAdUnit() {
        return this._maxMediationBannerHandler.getTotalAdUnitsAllowedInSession();
    }

    private int getTotalNumOfITAdUnit() {
        return MaxMediationInterstitials.maxITObj.getAdUnitsActive();
    }

    /**
     * Same backfill rule as the active count: the allowed rewarded total gains one when RV
     * backfill is active. For example, 3 allowed plus backfill gives 4.
     */
    private int getTotalNumOfRVAdUnit() {
        return MaxMediationInterstitials.maxITObj.isRVBackfillActive() ? MaxMediationRewardedVideos.maxRVObj.getTotalAdUnitsAllowed() + 1 : MaxMediationRewardedVideos.maxRVObj.getTotalAdUnitsAllowed();
    }

    /**
     * Returns false without touching the SDK when selective init is eligible, no ad-unit JSON has
     * been stored and the default flow was not chosen. In that case it only calls
     * makeNativeInitDoneCall on the game callback. init() then skips the APS variant loading and
     * session memory tracking. A later updateAdUnits stores the JSON and tries again through
     * checkAndInitMaxBasedOnSelectiveInitStatus.
     */
    private boolean initMax() {
        SelectiveInit selectiveInit = _maxFeatureController.getSelectiveInitInstance();
        if(selectiveInit.getSelectiveInitFeatureEligibility() && adUnitsComputed.isEmpty() && !selectiveInitByDefaultFlow) {
            this.mediation.gameSpecificAdmonCallback.makeNativeInitDoneCall();
            return false;
        }
        // Marked before the asynchronous initialize so that any init() arriving before the
        // callback is ignored. DecisionMaker's maps are prepared here so that unit lookups from
        // early SDK callbacks have maps to search.
        maxInitInProgress = true;
        DecisionMaker.getInstance().initAdUnitMaps(false);
        checkAndSetUid();

        // The stored JSON must reach SelectiveInit before getMaxInitConfig reads getAdUnitIdsData
        // further down. Otherwise the SDK would start with the previous ID set.
        if(selectiveInit.getSelectiveInitFeatureEligibility()) {
            updateSelectiveInitAdUnitData(adUnitsComputed);
            selectiveInit.sendTracking();
        }

        // Settings are applied to the SDK singleton before initialize. Verbose logging is switched
        // on only in test mode.
        AppLovinSdk.getInstance(this.mediation.getMActivity()).getSettings().setCreativeDebuggerEnabled(false);

        if (AdsGameSpecific.shouldEnableTestMode()) {
            AppLovinSdk.getInstance( this.mediation.getMActivity() ).getSettings().setVerboseLogging( true );
        }

        // The callback records completion, clears the in-progress flag and enables ad sound before
        // anything else. It then applies any stored ad-unit JSON: updateAdUnits now sees
        // maxInitComplete true and takes the full path instead of storing the JSON again. Finally
        // checkAndInitAdUnits runs. Exceptions are logged so that they do not escape the SDK
        // callback.
        AppLovinSdk.getInstance( this.mediation.getMActivity() ).initialize(getMaxInitConfig(), configuration -> {
            Track.trackCounter("ad_tracking_max", "", "init_callback", "", "success", "", "", "", "");

            maxInitComplete = true;
            maxInitInProgress = false;
            _maxFeatureController.getAdsSoundControllerInstance().enableSoundAndSendTracking();
            try {
                if(mediation.isDartUnitsComputed() && !adUnitsComputed.isEmpty()) {
                    updateAdUnits(adUnitsComputed);
                }
                checkAndInitAdUnits();

            } catch (Exception e) {
                Analytics.logException(e);
            }

        });

        return true;

    }

    private void newCPMCeilAfterBannerImpressionReceived(String cpmCeil, String cpmFloor) {
        this._maxMediationBannerHandler.newCPMCeilAfterBannerImpressionReceived(cpmCeil, cpmFloor);
    }

    private void setAppOpenDynamicBid(MethodCall arg) {
        this._maxMediationAppOpenController.setCachingMultipleAppOpenDynamicBid(arg);
    }

    private void setBannerPriceCeilingCPM(String adUnit, String cpmCeil, String cpmFloor, String avgCpm) {
        this._maxMediationBannerHandler.setBannerPriceCeilingCPM(adUnit, cpmCeil, cpmFloor, avgCpm);
    }

    /**
     * Multiple-interstitial caching data from Dart is ignored once Dart units are computed. Setup
     * data arriving after that point would not match units that have already been assigned.
     */
    private void setCachingMultipleInterstitialsData(MethodCall arg) {
        if(this.mediation.isDartUnitsComputed()) return;
        this._maxMediationInterstitialHandler.getMaxMediationInterstitialsController().setCachingMultipleInterstitialsData(arg);
    }

    private void setCachingMultipleInterstitialsDynamicBid(MethodCall arg) {
        this._maxMediationInterstitialHandler.getMaxMediationInterstitialsController().setCachingMultipleInterstitialsDynamicBid(arg);
    }

    private void setITCachingV3Data(MethodCall arg) {
        this._maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().setITCachingV3Data(arg);
    }

    private void setInterstitialPriceCeilingCPM(MethodCall arg) {
        MaxMediationInterstitials.maxITObj.setInterstitialPriceCeilingCPM(arg);
    }

    /**
     * Same rule as for interstitials: banner caching data is dropped once Dart units are computed.
     * A debug counter is fired so the late call is still visible in tracking.
     */
    private void setMultipleBannersCachingData(MethodCall arg) {
        if(this.mediation.isDartUnitsComputed()) {
            try {
                Track.trackCounter("ad_tracking_debug", "multiple_banners", "dart_units_already_computed", "", "", "", "", "", "");
            } catch (Exception e) {
                Analytics.logException(e);
            }
            return;
        }
        this._maxMediationBannerHandler.getMaxMediationMultipleBanners().setMultipleBannersCachingData(arg);
    }

    private void setRewardedVideoPriceFloorCPM(MethodCall arg) {
        MaxMediationRewardedVideos.maxRVObj.setRewardedVideoPriceFloorCPM(arg);
    }

    /**
     * Copies the network name and placement unconditionally. The creative ID, ad-review creative
     * ID and waterfall name are copied only when non-null, so a null value keeps whatever the unit
     * held before.
     */
    private void updateAdUnitDataForMaxAd(MaxAd ad, AdUnit adUnit){
        adUnit.setNetworkServed(ad.getNetworkName());
        adUnit.setNetworkPlacement(ad.getNetworkPlacement());
        if(ad.getCreativeId() != null) {
            adUnit.setCreativeId(ad.getCreativeId());
        }
        if(ad.getAdReviewCreativeId() != null) {
            adUnit.setAdReviewCreativeId(ad.getAdReviewCreativeId());
        }
        if(ad.getWaterfall() != null) {
            adUnit.setWaterFallName(ad.getWaterfall().getName());
        }
    }

    @Override
    public void addBannerToFlutterView(Activity activity) {
        this._maxMediationBannerHandler.addBannerToFlutterView(activity);
    }

    @Override
    public String appendAppOpenCachingAdUnitNames(String adUnitNames) {
        String finalAdUnitNames = adUnitNames;
        if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
            finalAdUnitNames = adUnitNames.replace("APP_OPEN", this._maxMediationAppOpenController.getInitializedAdUnitNames(":"));
        }

        if (!mediation.getMediationAoHandler().getIsAppOpenBackfillSwitchEnabled() || getNumberOfAdUnitsAvailable(finalAdUnitNames) <= 0) {
            String appendAdUnitNamesString = "";

            // Interstitial names plus ":RV_BACKFILL" are added when the IT-compare switch or the
            // backfill switch is on. For example, with backfill off and compare on, "app_open_0"
            // with interstitials "interstitial_0:interstitial_1" becomes
            // "app_open_0:interstitial_0:interstitial_1:RV_BACKFILL". With both switches off,
            // nothing is appended.
            boolean useInterstitial = mediation.getMediationAoHandler().getIsItCompareSwitchOnForAppOpen() || mediation.getMediationAoHandler().getIsAppOpenBackfillSwitchEnabled();

            if (useInterstitial) {
                //Interstitial
                String itAdUnitNames = this._maxMediationInterstitialHandler.getInitializedAdUnitNames(":");
                appendAdUnitNamesString = appendAdUnitNamesString + itAdUnitNames;

                //Backfill
                String rv = ":RV_BACKFILL";
                String intermediateNames = appendAdUnitNamesString + rv;

                // With the backfill switch on, the extra names are added only if at least two of
                // them are available. One available unit is not enough to replace an unavailable
                // app open.
                if (this.mediation.getMediationAoHandler().getIsAppOpenBackfillSwitchEnabled()) {
                    //Check if more than one names there then only add it in mainstring.
                    if (getNumberOfAdUnitsAvailable(intermediateNames) >= 2)
                        appendAdUnitNamesString = intermediateNames;
                } else
                    appendAdUnitNamesString = intermediateNames;
            }

            if (!appendAdUnitNamesString.isEmpty())
                finalAdUnitNames += ":" + appendAdUnitNamesString;

            StringBuilder appendValue = new StringBuilder();
            appendValue.append("mediation log: max: appOpen: appendAppOpenCachingPlacements final colonSeparatedAdUnitNames ");
            appendValue.append(finalAdUnitNames);
        }
        return finalAdUnitNames;
    }

    @Override
    public String appendItCachingAdUnitNames() {
        String colonSeparatedAdUnitNames = "";

        colonSeparatedAdUnitNames = this._maxMediationInterstitialHandler.getInitializedAdUnitNames(":");
        if(this._maxMediationInterstitialHandler.isCachingMultipleInterstitialsOn()) {
            if(this._maxMediationInterstitialHandler.getRvbSwitch()) colonSeparatedAdUnitNames += ":RV_BACKFILL";

            if(this._maxMediationInterstitialHandler.getRvSwitch()) {
                // The floor check applies only when no interstitial is loaded and the handler asks
                // for a CPM comparison. Then each video must beat the interstitial floor after the
                // multiplier. For example, with floor 5 and multiplier 1.2, VIDEO_1 at 4.5 gives
                // 5.4 and is added, while VIDEO_2 at 4 gives 4.8 and is left out.
                boolean applyRvInITMinFloorCheck = this.mediation.getInterstitialAdModel().getNumberOfLoadedAdUnits() == 0 && this._maxMediationInterstitialHandler.shouldCompareCpmToAppendRv();
                double vid1Cpm = 0;
                double vid2Cpm = 0;

                // A missing video unit keeps CPM 0. Under the floor check it is left out whenever
                // the floor is not negative. Without the check it is appended anyway.
                AdUnit rv1 = getAdUnitForAdUnitName("VIDEO_1");
                if(rv1 != null) {
                    vid1Cpm = getAdUnitForAdUnitName("VIDEO_1").getCpm();
                }

                if(!applyRvInITMinFloorCheck || vid1Cpm * this.mediation.getMediationItHandler().getRvMultiplierValue() > this._maxMediationInterstitialHandler.getCpmFloor()) {
                    colonSeparatedAdUnitNames += ":VIDEO_1";
                }

                AdUnit rv2 = getAdUnitForAdUnitName("VIDEO_2");
                if(rv2 != null) {
                    vid2Cpm = getAdUnitForAdUnitName("VIDEO_2").getCpm();
                }

                if(!applyRvInITMinFloorCheck || vid2Cpm * this.mediation.getMediationItHandler().getRvMultiplierValue() > this._maxMediationInterstitialHandler.getCpmFloor()) {
                    colonSeparatedAdUnitNames += ":VIDEO_2";
                }

                if(applyRvInITMinFloorCheck) {
                    StringBuilder appendValue = new StringBuilder();
                    appendValue.append("mediation log: max: multiple interstitials V3: RvinITMinFloorCheck [ITfloor: ");
                    appendValue.append(this._maxMediationInterstitialHandler.getCpmFloor());
                    appendValue.append(" , RV1 CPM: ");
                    appendValue.append(vid1Cpm);
                    appendValue.append(" , Multiplier: ");
                    appendValue.append(this.mediation.getMediationItHandler().getRvMultiplierValue());
                    appendValue.append(" ]");

                    appendValue = new StringBuilder();
                    appendValue.append("mediation log: max: multiple interstitials V3: RvinITMinFloorCheck [ITfloor: ");
                    appendValue.append(this._maxMediationInterstitialHandler.getCpmFloor());
                    appendValue.append(" , RV2 CPM: ");
                    appendValue.append(vid2Cpm);
                    appendValue.append(" , Multiplier: ");
                    appendValue.append(this.mediation.getMediationItHandler().getRvMultiplierValue());
                    appendValue.append(" ]");
                }
            }
        }
        else if (this.mediation.getMediationItHandler().isItCachingV1EnabledForUser()) {
            if(this.mediation.getMediationItHandler().getRvAsItV1Enabled()) {
                colonSeparatedAdUnitNames += ":VIDEO_1:VIDEO_2";
            }

            if(this.mediation.getMediationItHandler().getRvbAsItV1Enabled()) {
                colonSeparatedAdUnitNames += ":RV_BACKFILL";
            }
        }

        return colonSeparatedAdUnitNames;

    }

    @Override
    public String appendRvCachingAdUnitNames(String adUnitNames) {
        if(this.mediation.getMediationRvHandler().isRvCachingEnabledForUser()) {
            adUnitNames = this._maxMediationInterstitialHandler.getInterstitialInclusionAdUnitNames(adUnitNames);
        }
        return adUnitNames;
    }

    /**
     * Needs the same three conditions as the custom adapter load: session data, computed Dart
     * units and finished SDK init. It is also called from both places, so APS starts from
     * whichever caller satisfies them.
     */
    public void apsNetworkInit() {
        if(!(this.mediation.getIsSessionDataReceived() && this.mediation.isDartUnitsComputed() && maxInitComplete)) return;
        this.maxMediationAPS.init(this.mediation.getMActivity());
    }

    @Override
    public void checkAndInitAdUnits(){
        StringBuilder builder = new StringBuilder();
        builder.append("mediation log: max: checkAndInitAdUnits ");
        builder.append(this.mediation.isDartUnitsComputed());
        builder.append(" ");
        builder.append(maxInitComplete);
        builder.append(" ");
        builder.append(consentChecked);

        // Consent counts as settled when grant or revoke has run, or when the game's privacy
        // policy status is true. Without either, units wait for a consent call, which calls this
        // method again once the SDK is up.
        if(this.mediation.isDartUnitsComputed() && maxInitComplete && (consentChecked || AdsGameSpecific.getGamePrivacyPolicyStatus()) && !adUnitsInitDone){
            adUnitsInitDone = true;
            apsNetworkInit();
            checkAndLoadCustomAdapterConfig();
            this.mediation.getFeatureController().initVariantDependentFeatures(false);

            this.mediation.getMActivity().runOnUiThread(()->{
                _maxMediationBannerHandler.checkAndInitAdUnits();
                _maxMediationInterstitialHandler.init();
                MaxMediationRewardedVideos.maxRVObj.init();

            });

            checkAndInitAppOpenAds();

            AdsGameSpecific.handleMediationInitCallback();
        }

    }

    @Override
    public void checkAndInitAppOpenAds() {
        if(!this.mediation.getMediationAoHandler().getAppOpenExpEligible()) return;

        if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
            this._maxMediationAppOpenController.init();
        } else {
            MaxMediationAppOpen.maxAppOpenObj.checkAndInitAppOpenAdUnit();
        }
    }

    /**
     * Starts the SDK, forced past the CMP gate, only when selective init is eligible and consent
     * was already checked. Otherwise the consent callbacks start it later.
     */
    public void checkAndInitMaxBasedOnSelectiveInitStatus() {
        if(_maxFeatureController.getSelectiveInitInstance().getSelectiveInitFeatureEligibility() && consentChecked) init(true);
    }

    /**
     * Routes a reload request by mediation ad type: 3 to rewarded, 4 to app open and 1 to the
     * interstitial handler. Banners (type 2) and any other type are ignored. onAdDisplayFailed
     * calls this with "view_failed".
     */
    public void checkAndLoad(AdUnit adUnit, String networkStatus) {
        switch (adUnit.getMediationAdType()) {
            case 3:
                MaxMediationRewardedVideos.maxRVObj.checkAndLoad(adUnit, networkStatus);
                break;
            case 4:
                if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    this._maxMediationAppOpenController.load(adUnit.getAdUnitId(), networkStatus);
                }
                else{
                    MaxMediationAppOpen.maxAppOpenObj.checkAndLoad(adUnit, networkStatus);
                }
                break;
            case 1:
                this._maxMediationInterstitialHandler.checkAndLoad(adUnit, networkStatus);
                break;

        }

    }

    /**
     * After an interstitial is hidden, this destroys and reloads loaded units whose CPM is below
     * the current reload threshold. It runs only when the V3 controller has reload enabled, and it
     * refreshes the thresholds first.
     */
    public void checkAndReload() {
        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: debug checkAndReload: ");
        appendValue.append(this._maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().isReloadEnabled());

        if(this._maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().isReloadEnabled()) {
            this._maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().updateReloadThreshold();

            HashMap<String, AdUnit> interstitialAdMap = DecisionMaker.getInstance().getAdUnitsByName(1);

            List<String> adUnitList = new ArrayList<>(interstitialAdMap.keySet());
            try {
                // Sorts the interstitial-map names by ascending CPM, with missing units counted as
                // 0, so the cheapest units are examined first. If sorting throws, the exception is
                // logged and the loop uses the map's key order.
                adUnitList.sort((unitA, unitB) -> {
                    double cpmA = getAdUnitForAdUnitName(unitA) != null ? getAdUnitForAdUnitName(unitA).getCpm() : 0;
                    double cpmB = getAdUnitForAdUnitName(unitB) != null ? getAdUnitForAdUnitName(unitB).getCpm() : 0;
                    return Double.compare(cpmA, cpmB);
                });
            } catch (Exception e) {
                Analytics.logException(e);
            }

            StringBuilder adUnitLogs = new StringBuilder();
            adUnitLogs.append("mediation log: checkAndReload: ");
            adUnitLogs.append(adUnitList);

            List<String> reloadAdUnitList = this._maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getReloadAdUnits();
            int reloadAdUnitCount = this._maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getReloadAdUnitCount();
            double itReloadThreshold = this._maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getReloadItCpmThreshold();
            double rvReloadThreshold = this._maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getReloadRvCpmThreshold();

            StringBuilder debugString = new StringBuilder();
            debugString.append("mediation log: debug: checkAndReload: ");
            debugString.append(reloadAdUnitCount);
            debugString.append(" - ");
            debugString.append(reloadAdUnitList);

            // Only names on the reload list are examined, and unloaded units are skipped without
            // using up the count. A name matches as an interstitial when it contains lowercase
            // "interstitial", and as a video when it contains uppercase "VIDEO" and the RV switch
            // is on. Each match uses one unit of reloadAdUnitCount, even when its threshold is not
            // calculated or its CPM is high enough.
            for(String adUnitName: adUnitList) {
                if(reloadAdUnitList.contains(adUnitName)){
                    AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
                    if(!adUnit.getLoaded()) continue;
                    String loadResult = "fail";

                    if(adUnitName.contains("INTERSTITIAL".toLowerCase())) {
                        reloadAdUnitCount --;

                        if(this._maxMediationInterstitialHandler.getIsInterstitialReloadThresholdCalculated()) {
                            StringBuilder debugLogs = new StringBuilder();
                            debugLogs.append("mediation log: debug: checkAndReload: name:");
                            debugLogs.append(adUnitName);
                            debugLogs.append(" cpm:");
                            debugLogs.append(adUnit.getCpm());
                            debugLogs.append(" threshold:");
                            debugLogs.append(itReloadThreshold);

                            double cpm = adUnit.getCpm();

                            // A unit is destroyed and reloaded only when its CPM is strictly below
                            // the threshold. For example, CPM 1.8 against threshold 2.0 is
                            // reloaded, while 2.0 is kept. Either way an "ad_destroy" event
                            // records cpm@threshold and the result.
                            if(cpm < itReloadThreshold) {
                                StringBuilder reloadLogs = new StringBuilder();
                                reloadLogs.append("mediation log: debug: checkAndReload: reloading ");
                                reloadLogs.append(adUnitName);
                                Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnit, "itCachingV3", "IT_THRESHOLD_HIGHER", 1);
                                this._maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().reload(adUnit, "IT_THRESHOLD_HIGHER");
                                loadResult = "success";
                            }
                            String trackingValue = cpm + "@" + itReloadThreshold;
                            String trackingData = adUnit.getAdUnitId() + "@" + adUnit.getName();

                            sendAdTracking("multiple_interstitials", "ad_destroy", loadResult, "", trackingValue, trackingData);
                        }
                    } else if(adUnitName.contains("VIDEO") && this._maxMediationInterstitialHandler.getRvSwitch()) {

                        reloadAdUnitCount --;

                        if(this._maxMediationInterstitialHandler.getIsRewardedVideoReloadThresholdCalculated()) {
                            StringBuilder debugLogs = new StringBuilder();
                            debugLogs.append("mediation log: debug: checkAndReload: name:");
                            debugLogs.append(adUnitName);
                            debugLogs.append(" cpm:");
                            debugLogs.append(adUnit.getCpm());
                            debugLogs.append(" threshold:");
                            debugLogs.append(rvReloadThreshold);

                            double cpm = adUnit.getCpm();

                            if(cpm < rvReloadThreshold) {
                                StringBuilder reloadLogs = new StringBuilder();
                                reloadLogs.append("mediation log: debug: checkAndReload: reloading ");
                                reloadLogs.append(adUnitName);
                                Mediation.getInstance().getUnifiedTracking().destroyTracking(adUnit, "itCachingV3", "RV_THRESHOLD_HIGHER", 1);
                                MaxMediationRewardedVideos.maxRVObj.reload(adUnit, "RV_THRESHOLD_HIGHER");
                                loadResult = "success";
                            }
                            String trackingValue = cpm + "@" + rvReloadThreshold;
                            String trackingData = adUnit.getAdUnitId() + "@" + adUnit.getName();

                            sendAdTracking("multiple_interstitials", "ad_destroy", loadResult, "", trackingValue, trackingData);
                        }
                    }
                }

                // The stop test runs after every name, including names not on the list. With the
                // destroy-and-reload switch on, the loop stops once the count reaches 0. Without
                // it, the loop stops only below 0, so starting from 2 a third matching unit is
                // still examined.
                if(this._maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getDestroyAndReloadFixSwitch()) {
                    if(reloadAdUnitCount <= 0) return;
                }
                else if(reloadAdUnitCount < 0) return;
            }
        }

    }

    public boolean checkAndVerifyAdUnitBasedOnSelectiveInit(String adUnitName) {
        return _maxFeatureController.getSelectiveInitInstance().checkAndVerifyAdUnit(adUnitName);
    }

    /**
     * Builds the "view_cpm" tracking event for an interstitial-slot impression. The key starts as
     * loadedCount@initializedCount@. The loaded count is raised by one when the shown unit's ps ad
     * type is 1. Returns silently for an unknown ad-unit ID.
     */
    public void fireItViewCpmTracking(MaxAd ad) {
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) return;

        int numberOfLoadedItAdUnits = Mediation.getInstance().getInterstitialAdModel().getNumberOfLoadedAdUnits();

        if(adUnit.getPsAdType() == 1) {
            numberOfLoadedItAdUnits += 1;
        }

        String trackingKey = numberOfLoadedItAdUnits + "@" + this._maxMediationInterstitialHandler.getNumberOfAdUnitsInitialised() + "@";

        AdUnit rvAdUnit1 = getAdUnitForAdUnitName("VIDEO_1");
        AdUnit rvAdUnit2 = getAdUnitForAdUnitName("VIDEO_2");

        String trackingValue = "" + ad.getRevenue();
        String rvAdUnit1Cpm = "";
        String rvAdUnit2Cpm = "";
        String cpmCeilInfo = "";
        String trackingData = adUnit.getAdUnitId() + "@" + adUnit.getName();

        // A loaded video reports its stored CPM. The video being shown now, matched by name
        // against the ad placement, is no longer counted as loaded. It reports revenue × 1000
        // instead, so revenue 0.0021 becomes "2.100000". Any other case leaves an empty string.
        if(rvAdUnit1 != null) {
            if(rvAdUnit1.getLoaded()) {
                rvAdUnit1Cpm = String.format(Locale.US, "%.6f", rvAdUnit1.getCpm());
            } else if(rvAdUnit1.getName().equals(ad.getPlacement())) {
                rvAdUnit1Cpm = String.format(Locale.US, "%.6f", ad.getRevenue() * 1000);
            }
        }

        if(rvAdUnit2 != null) {
            if(rvAdUnit2.getLoaded()) {
                rvAdUnit2Cpm = String.format(Locale.US, "%.6f", rvAdUnit2.getCpm());
            } else if(rvAdUnit2.getName().equals(ad.getPlacement())) {
                rvAdUnit2Cpm = String.format(Locale.US, "%.6f", ad.getRevenue() * 1000);
            }
        }

        MediationItHandler mediationItHandler = Mediation.getInstance().getMediationItHandler();

        // V3 appends both caching switches to the key. Its value gains the ceiling, whether a
        // ceiling is set (neither "0.0" nor "1000.0"), the floor, whether the floor is active, and
        // the dynamic-bid data. V2 instead adds backfill availability, the raw video CPMs with the
        // unit's view count, and CPM data for all units. With neither enabled, only the base
        // fields are sent.
        if(mediationItHandler.isItCachingV3EnabledForUser()) {
            trackingKey = trackingKey + mediationItHandler.getRvbSwitchForItCachingV2OrV3() + "@" + mediationItHandler.getRvSwitchForItCachingV2OrV3();
            cpmCeilInfo = _maxMediationInterstitialHandler.getMaxMediationInterstitialsControllerV3().getAbbrAdUnitNamesToCpmData(ad) + "@RV1-" + rvAdUnit1Cpm + "@RV2-" + rvAdUnit2Cpm;
            trackingValue = trackingValue + "@" + adUnit.getCpmCeil() + "@" + (!adUnit.getCpmCeil().equals("0.0")  && !adUnit.getCpmCeil().equals("1000.0")) + "@" + adUnit.getCpmFloor()
                    + "@" + (adUnit.getCpmFloor().equals("0.0") == false && _maxMediationInterstitialHandler.getFloorSwitch()) + "@" + adUnit.getDynamicBidTrackingDataForIT();
        } else if(mediationItHandler.isItCachingV2EnabledForUser()) {
            trackingKey = trackingKey + _maxMediationInterstitialHandler.isRvBackFillAdUnitAvailable();

            double rv1Cpm = rvAdUnit1 == null ? 0 : rvAdUnit1.getCpm();
            double rv2Cpm = rvAdUnit2 == null ? 0 : rvAdUnit2.getCpm();

            cpmCeilInfo += rv1Cpm + "@" + rv2Cpm + "@" + adUnit.getViewCount();
            trackingData = trackingData + "@" + _maxMediationInterstitialHandler.getCPMDataForAllAdUnits(ad);
        }

        // The placement is marked mid_interstitial when any of the three mid-puzzle flags is set
        // on the unit. The last field is 1 when a rewarded video was not shown because of a force
        // close, else 0.
        if(adUnit.isInterstitialShownAsMidPuzzleAd() || adUnit.isRvBackFillShownAsMidPuzzleAd() || adUnit.isRvShownAsMidPuzzleAd()) {
            trackingData += "@mid_interstitial";
        } else {
            trackingData += "@interstitial";
        }

        trackingData = trackingData + "@"+ (Mediation.getInstance().getMediationMidPuzzleHandler().isRvNotShownDueToForceClose() ? "1" : "0");

        sendAdTracking("multiple_interstitials", "view_cpm", trackingKey, cpmCeilInfo, trackingValue, trackingData);
    }

    /**
     * Lower-cases the name, then applies the first matching rule. "INTERSTITIAL_2" becomes "IT2",
     * a bare "interstitial" becomes "IT", "VIDEO_1" becomes "RV1", and "RV_BACKFILL" becomes "VI".
     * Any other name is returned lower-cased, for example "banner".
     */
    public String getAbbreviationFromAdUnitName(String adUnitName) {
        String adUnitAbbreviation = adUnitName.toLowerCase();
        if(adUnitAbbreviation.contains("INTERSTITIAL".toLowerCase() + "_")) {
            adUnitAbbreviation = adUnitAbbreviation.replace("INTERSTITIAL".toLowerCase() + "_", "IT");
        }
        else if(adUnitAbbreviation.contains("INTERSTITIAL".toLowerCase())) {
            adUnitAbbreviation = adUnitAbbreviation.replace("INTERSTITIAL".toLowerCase(), "IT");
        } else if(adUnitAbbreviation.contains("VIDEO".toLowerCase() + "_")) {
            adUnitAbbreviation = adUnitAbbreviation.replace("VIDEO".toLowerCase() + "_", "RV");
        } else if(adUnitAbbreviation.equals("RV_BACKFILL".toLowerCase())) {
            adUnitAbbreviation = "VI";
        }

        return adUnitAbbreviation;
    }

    @Override
    public AdUnit getAdUnitForAdUnitId(String adUnitId) {
        return DecisionMaker.getInstance().getAdUnitForAdUnitId(adUnitId);
    }

    /**
     * Generic names are mapped to a concrete unit when the matching multiple caching is on.
     * "APP_OPEN" maps to the first app-open name, "INTERSTITIAL" to the first interstitial name,
     * and "BANNER" to "banner_0". Any other name is looked up unchanged in DecisionMaker.
     */
    @Override
    public AdUnit getAdUnitForAdUnitName(String adUnitName) {

        if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn() && adUnitName.equals("APP_OPEN")){
            adUnitName = this._maxMediationAppOpenController.getFirstAppOpenName();
        }

        if(this._maxMediationInterstitialHandler.isCachingMultipleInterstitialsOn() && adUnitName.equals("INTERSTITIAL")) {
            adUnitName = this.mediation.getInterstitialAdModel().getFirstInterstitialName();
        }

        if(this._maxMediationBannerHandler.isMultipleBannerCachingOn() && adUnitName.equals("BANNER")) {
            adUnitName = "BANNER".toLowerCase() + "_0";
        }

        return DecisionMaker.getInstance().getAdUnitForAdUnitName(adUnitName);
    }

    public boolean getAdUnitsComputed() {
        return updateAdUnitsReceived;
    }

    @Override
    public int[] getAdUnitsLoadedForAllAdTypes() {
        int[] result = new int[]{0,0,0,0};
        String[] interstitialVariants = {"INTERSTITIAL", "RV_BACKFILL"};
        String[] rvAdUnits = {"VIDEO_1", "VIDEO_2", "VIDEO_3"};

        result[0] = this._maxMediationBannerHandler.getNumberOfLoadedAdUnits();

        if(this._maxMediationInterstitialHandler.isCachingMultipleInterstitialsOn()) {
            result[1] = this.mediation.getInterstitialAdModel().getNumberOfLoadedAdUnits();
        } else {
            for (String interstitialAdUnit: interstitialVariants) {
                if (isAdUnitAvailable(interstitialAdUnit)) {
                    result[1] += 1;
                }
            }
        }

        for (String videoAdUnit: rvAdUnits) {
            if (isAdUnitAvailable(videoAdUnit)) {
                result[2] += 1;
            }
        }

        if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
            result[3] = this._maxMediationAppOpenController.getNumberOfLoadedAdUnits();
        }
        else {
            result[3] = isAdUnitAvailable("APP_OPEN") ? 1 : 0;
        }

        return result;
    }

    public int getBannerVariant() {
        return bannerVariant;
    }

    /**
     * Starts a load for the named unit: type 1 goes to the interstitial handler, and type 4 to the
     * app-open controller or single object with order "view". Every other type goes to the
     * rewarded-video object. The name must resolve to a unit, because its type is read directly.
     */
    public boolean getBids(String adUnitName) {
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);

        if (adUnit.getMediationAdType() == 1) {
            return _maxMediationInterstitialHandler.getBids(adUnit.getAdUnitId(), adUnit.getPsAdType());
        }
        else if(adUnit.getMediationAdType() == 4) {
            if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                return this._maxMediationAppOpenController.load(adUnit.getAdUnitId(), "view");
            }
            else {
                return MaxMediationAppOpen.maxAppOpenObj.getBids(adUnit.getPsAdType(), "view");
            }
        }
        else {
            return MaxMediationRewardedVideos.maxRVObj.getBids(adUnit.getPsAdType(), "view");
        }
    }

    public boolean getConsentStatus() {
        return isConsentGranted;
    }

    public CustomAdUnitInit getCustomAdUnitInitInstance() {
        return this._customAdUnitInit;
    }

    /**
     * Returns "APP_OPEN" unless multiple app-open caching is on, in which case the controller
     * supplies the default names.
     */
    public String getDefaultAppOpenAdUnitNames() {
        String adUnitNames = "APP_OPEN";

        if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
            adUnitNames = this._maxMediationAppOpenController.getDefaultAppOpenAdUnitNames();
        }

        return adUnitNames;
    }

    public int getInterstitialVariant() {
        return interstitialVariant;
    }

    /**
     * An ID with no recorded loads gives 0. Any exception during lookup is logged with the method
     * name and also gives 0.
     */
    @Override
    public int getLoadCountForAdUnit(String adUnitId) {
        int adUnitLoadCount = 0;

        try {
            Integer adUnitLoadCountRes = this.ecaAdUnitLoadCount.get(adUnitId);
            if(adUnitLoadCountRes != null) {
                adUnitLoadCount = adUnitLoadCountRes;
            }
        } catch (Exception e) {
            Exception logException = new Exception("mediation log: max: customAdapter: getLoadCountForAdUnit: error: " + e);
            Analytics.logException(logException);
        }

        return adUnitLoadCount;
    }

    public MaxFeatureController getMaxFeatureControllerInstance() {
        return this._maxFeatureController;
    }

    /**
     * Returns the highest interstitial CPM, counting RV_BACKFILL whatever the switch. For example,
     * loaded interstitials at 3.0 with backfill at 3.5 give 3.5. A missing backfill unit counts as
     * 0.
     */
    public double getMaxITCpm() {
        double rvBackFillCpm = getInstance().getAdUnitForAdUnitName("RV_BACKFILL") != null ? getInstance().getAdUnitForAdUnitName("RV_BACKFILL").getCpm() : 0;
        return Math.max(Mediation.getInstance().getInterstitialAdModel().getMaxLoadedCpmForInterstitial(), rvBackFillCpm);
    }

    public boolean getMaxInitComplete() {
        return maxInitComplete;
    }

    /**
     * Takes the best loaded interstitial CPM, then raises it to RV_BACKFILL's CPM only if the
     * backfill switch is on. It raises it again to the better video CPM, scaled by the multiplier
     * when requested, only if the RV switch is on. For example, IT 3.0, RVB 3.5, videos 2.0 and
     * 4.0 with multiplier 0.8 give max(3.5, 3.2) = 3.5. The same inputs give 4.0 without the
     * multiplier.
     */
    public double getMaxLoadedCpm(boolean useMultiplier) {
        double maxITCpm = Mediation.getInstance().getInterstitialAdModel().getMaxLoadedCpmForInterstitial();
        AdUnit rv1AdUnit = getAdUnitForAdUnitName("VIDEO_1");
        AdUnit rv2AdUnit = getAdUnitForAdUnitName("VIDEO_2");
        AdUnit rvbAdUnit = getAdUnitForAdUnitName("RV_BACKFILL");

        double rv1AdUnitCpm = rv1AdUnit != null ? getAdUnitForAdUnitName("VIDEO_1").getCpm() : 0;
        double rv2AdUnitCpm = rv2AdUnit != null ? getAdUnitForAdUnitName("VIDEO_2").getCpm() : 0;
        double rvbAdUnitCpm = rvbAdUnit != null ? getAdUnitForAdUnitName("RV_BACKFILL").getCpm() : 0;

        if(getMaxMediationInterstitialHandler().getRvbSwitch()) {
            maxITCpm = Math.max(maxITCpm, rvbAdUnitCpm);
        }

        if(getMaxMediationInterstitialHandler().getRvSwitch()) {
            double multiplier = 1;
            if(useMultiplier) {
                multiplier = getMaxMediationInterstitialHandler().getRvMultiplierValue();
            }

            maxITCpm = Math.max(maxITCpm, Math.max(rv1AdUnitCpm  * multiplier, rv2AdUnitCpm  * multiplier));
        }

        return maxITCpm;
    }

    public MaxMediationBannerHandler getMaxMediationBannerHandler() {
        return this._maxMediationBannerHandler;
    }

    public MaxMediationInterstitialHandler getMaxMediationInterstitialHandler() {
        return this._maxMediationInterstitialHandler;
    }

    /**
     * Splits on ":" and counts names that isAdUnitAvailable accepts. Unknown or empty names count
     * as unavailable. For example, "APP_OPEN:RV_BACKFILL" with only the backfill loaded gives 1.
     */
    public int getNumberOfAdUnitsAvailable(String placementString) {
        String[] placements = placementString.split(":");
        int noOfAdUnitsAvailable = 0;

        for(String placement : placements) {
            if (isAdUnitAvailable(placement)) {
                noOfAdUnitsAvailable++;
            }
        }
        return noOfAdUnitsAvailable;
    }

    /**
     * Banners and interstitials ask their handlers. Rewarded always reports 3, and app open
     * reports 1 unless multiple caching is on. An unknown type gives 0.
     */
    public int getNumberOfAdUnitsInitialized(int adType) {
        switch (adType) {
            case 2:
                return this._maxMediationBannerHandler.getNumberOfAdUnitsInitialised();
            case 1:
                return this._maxMediationInterstitialHandler.getNumberOfAdUnitsInitialised();
            case 3:
                return 3;
            case 4:
                if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    return this._maxMediationAppOpenController.getNumberOfAdUnitsInitialised();
                }
                else return 1;
            default:
                return 0;
        }
    }

    @Override
    public JSONObject getSessionData(JSONObject sessionData) {
        try {
            JSONObject maxVariantInfo = new JSONObject();

            maxVariantInfo.put("initMaxVariantExp", AdsGameSpecific.getIsMaxSingleAdTypeExperimentEnabled());
            maxVariantInfo.put("maxVariantRuntimes", AdsGameSpecific.loadMaxSingleAdTypeRuntime());
            sessionData.put("maxVariantInfo", maxVariantInfo.toString());

            JSONObject dtInfo = new JSONObject();
            dtInfo.put("initDT", AdsGameSpecific.getIsDTBuildFeatureEnabled());
            dtInfo.put("dtRuntimes", AdsGameSpecific.loadAdmonMaxDTBuildRuntime());
            sessionData.put("dtInfo", dtInfo.toString());

            JSONObject ecInfo = new JSONObject();
            ecInfo.put("initEC", AdsGameSpecific.getIsEarlyCohortFeatureEnabled());
            ecInfo.put("ecRuntimes", AdsGameSpecific.loadAdmonMaxECRuntime());
            sessionData.put("ecInfo", ecInfo.toString());

            JSONObject pcbInfo = new JSONObject();
            pcbInfo.put("initPCB", AdsGameSpecific.getIsPriceCeilingBannerFeatureEnabled());
            pcbInfo.put("pcbRuntimes", AdsGameSpecific.loadAdmonMaxPCBRuntime());
            sessionData.put("pcbInfo", pcbInfo.toString());

            JSONObject pcfitInfo = new JSONObject();
            pcfitInfo.put("initPCFIT", AdsGameSpecific.getIsPriceCeilingInterstitialFeatureEnabled());
            pcfitInfo.put("pcfitRuntimes", AdsGameSpecific.loadAdmonMaxPCFITRuntime());
            sessionData.put("pcfitInfo", pcfitInfo.toString());

            JSONObject pfrvInfo = new JSONObject();
            pfrvInfo.put("initPFRV", AdsGameSpecific.getIsPriceFloorRewardedVideoFeatureEnabled());
            pfrvInfo.put("pfrvRuntimes", AdsGameSpecific.loadAdmonMaxPFRVRuntime());
            sessionData.put("pfrvInfo", pfrvInfo.toString());

            JSONObject historicClientInfo = new JSONObject();
            historicClientInfo.put("initHistoric", AdsGameSpecific.getIsHistoricalClientDataFeatureEnabled());
            sessionData.put("historicClientInfo", historicClientInfo.toString());

            JSONObject itidiInfo = new JSONObject();
            itidiInfo.put("initITIDI", AdsGameSpecific.getIsItImpsDauImprovementFeatureEnabled());
            itidiInfo.put("itidiRuntimes", AdsGameSpecific.loadAdmonItImpsDauImprovementRuntime());
            sessionData.put("itidiInfo", itidiInfo.toString());

            JSONObject itCachingInfo = new JSONObject();
            itCachingInfo.put("itCachingInit", AdsGameSpecific.getIsItCachingEnabled());
            itCachingInfo.put("itCachingRuntime", AdsGameSpecific.loadItCachingRuntime());
            sessionData.put("itCachingInfo", itCachingInfo.toString());

            JSONObject rvCachingInfo = new JSONObject();
            rvCachingInfo.put("rvCachingInit", AdsGameSpecific.getIsRvCachingEnabled());
            rvCachingInfo.put("rvCachingRuntime", AdsGameSpecific.loadRvCachingRuntime());
            sessionData.put("rvCachingInfo", rvCachingInfo.toString());

            JSONObject vfrInfo = new JSONObject();
            vfrInfo.put("vfrInit", AdsGameSpecific.getIsViewFailRetryFeatureEnabled());
            vfrInfo.put("vfrRuntime", AdsGameSpecific.loadViewFailRetryRuntime());
            sessionData.put("vfrInfo", vfrInfo.toString());

            JSONObject memoryTrackingInfo = new JSONObject();
            memoryTrackingInfo.put("memoryTrackingInit", AdsGameSpecific.getIsMemoryTrackingFeatureEnabled());
            memoryTrackingInfo.put("memoryTrackingRuntime", AdsGameSpecific.loadMemoryTrackingRuntime());
            sessionData.put("memoryTrackingInfo", memoryTrackingInfo.toString());

            JSONObject rvAfterRewardInfo = new JSONObject();
            rvAfterRewardInfo.put("rvAfterRewardInit", AdsGameSpecific.getIsRVAfterRewardFeatureEnabled());
            rvAfterRewardInfo.put("rvAfterRewardRuntime", AdsGameSpecific.loadRVAfterRewardRuntime());
            sessionData.put("rvAfterRewardInfo", rvAfterRewardInfo.toString());

            JSONObject rvUsersPerDauInfo = new JSONObject();
            rvUsersPerDauInfo.put("rvUserPerDauInfoInit", AdsGameSpecific.getIsRVUsersPerDauFeatureEnabled());
            rvUsersPerDauInfo.put("rvUserPerDauInfoRuntime", AdsGameSpecific.loadRvUsersPerDauRuntime());
            sessionData.put("rvUserPerDauInfo", rvUsersPerDauInfo.toString());

            JSONObject cmbInfo = new JSONObject();
            cmbInfo.put("initCachingMultipleBanners", AdsGameSpecific.getIsMultipleBannerCachingFeatureEnabled());
            cmbInfo.put("cmbRuntimes", AdsGameSpecific.loadMultipleBannerCachingRuntime());
            sessionData.put("cmbInfo", cmbInfo.toString());

            JSONObject cmitInfo = new JSONObject();
            cmitInfo.put("initCachingMultipleInterstitials", AdsGameSpecific.getIsCachingMultipleInterstitialFeatureEnabled());
            cmitInfo.put("cmitRuntimes", AdsGameSpecific.loadCachingMultipleInterstitialRuntime());
            sessionData.put("cmitInfo", cmitInfo.toString());

            JSONObject rvbfInfo = new JSONObject();
            rvbfInfo.put("initRVBF", AdsGameSpecific.getRVButtonFillFeatureEnabled());
            rvbfInfo.put("rvbfRuntime", AdsGameSpecific.loadAdmonRVButtonFillRuntime());
            sessionData.put("rvbfInfo", rvbfInfo.toString());

            JSONObject rvCoolDownPayersInfo = new JSONObject();
            rvCoolDownPayersInfo.put("rvCoolDownPayersInit", AdsGameSpecific.getIsRVCoolDownPayersEnabled());
            rvCoolDownPayersInfo.put("rvCoolDownPayersRuntime", AdsGameSpecific.loadRvCoolDownPayersRuntime());
            sessionData.put("rvCoolDownPayersInfo", rvCoolDownPayersInfo.toString());

            JSONObject caitInfo = new JSONObject();
            caitInfo.put("initCustomAdUnit", this.mediation.gameSpecificAdmonCallback.getIsCustomAdUnitEnabled());
            caitInfo.put("customAdUnitRuntime", this._customAdUnitInit.loadAdmonCustomAdUnitRuntime());
            sessionData.put("caitInfo", caitInfo.toString());

            JSONObject itcv3Info = new JSONObject();
            itcv3Info.put("initITCachingV3", this.mediation.gameSpecificAdmonCallback.getIsITCachingV3Enabled());
            itcv3Info.put("itcv3Runtimes", this._maxMediationInterstitialHandler.loadAdmonITCachingV3Runtime());
            sessionData.put("itcv3Info", itcv3Info.toString());

        } catch (Exception e) {
            Analytics.logException(e);
        }

        return sessionData;
    }

    public int getVideoVariant() {
        return videoVariant;
    }

    @Override
    public void grantConsent(boolean isCmpCall){

        Track.trackCounter("consent", "max_mediation", "true", "", "", "", "", "", "");
        AppLovinPrivacySettings.setHasUserConsent(true, this.mediation.getMActivity());
        AppLovinPrivacySettings.setDoNotSell(false, this.mediation.getMActivity());
        consentChecked = true;
        isConsentGranted = true;

        if(isCmpCall) {
            CustomAdapterController.getInstance().updateConsentStatus(isConsentGranted);
        }

        AudioAdController.getAudioAdControllerInstance().grantConsent();

        //Confirm Consent by Max
        try {
            // Reads back the SDK's consent value so tracking shows what the SDK actually holds.
            // The debug counter's exceptions are ignored so that tracking cannot stop the init
            // that follows.
            Track.trackCounter("consent_sdk", "max_mediation", AppLovinPrivacySettings.hasUserConsent(this.mediation.getMActivity())+"", "", "", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }

        try {
            Track.trackCounter("debug", "grant", this.mediation.gameSpecificAdmonCallback.isCMPVariantUser()+"", maxInitComplete + "", isCmpCall + "", "", "", "", "");
        } catch (Exception ex) { }
        if(!isCmpCall) {
            if(!maxInitComplete) init(true);
            else checkAndInitAdUnits();
        }
    }

    @Override
    public boolean handleDartCall(MethodCall arg) {
        //Handle dart specific calls in this handler.
        String dartCall = arg.argument("a");
        if(dartCall == null) return false;

        switch(dartCall){
            case "setInterstitialCPMCeil":
                setInterstitialPriceCeilingCPM(arg);
                return true;
            case "setRewardedVideoPriceFloor":
                setRewardedVideoPriceFloorCPM(arg);
                return true;
            case "setBannerCPMCeil":
                String adUnit = arg.argument("adUnit");
                String cpmCeil = arg.argument("cpmCeil");
                String cpmFloor = arg.argument("cpmFloor");
                String avgCpm = arg.argument("avgCpm");
                setBannerPriceCeilingCPM(adUnit, cpmCeil, cpmFloor, avgCpm);
                return true;
            case "setCachingMultipleInterstitialsData":
                setCachingMultipleInterstitialsData(arg);
                return true;
            case "setCachingMultipleInterstitialsDynamicBid":
                setCachingMultipleInterstitialsDynamicBid(arg);
                return true;
            case "setAppOpenDynamicBid":
                setAppOpenDynamicBid(arg);
                return true;
            case "setMultipleBannersCachingData":
                setMultipleBannersCachingData(arg);
                return true;
            case "newCPMCeilAfterBannerImpression":
                String cpmCeilDynamic = arg.argument("cpmCeil");
                String cpmFloorDynamic = arg.argument("cpmFloor");
                this.newCPMCeilAfterBannerImpressionReceived(cpmCeilDynamic, cpmFloorDynamic);
                return true;
            case "setITCachingV3Data":
                this.setITCachingV3Data(arg);
                return true;
            case "updateCustomUnitsParameter": _customAdUnitInit.setCustomUnitsParameter(arg);
                return true;
        }

        return false;
    }

    @Override
    public void handleOnLowMemoryWarning() {
        this._customAdUnitInit.handleOnLowMemoryWarning();
    }

    @Override
    public boolean hideBanner() {
        AdUnit bannerAdUnit = getAdUnitForAdUnitName("BANNER");

        if(bannerAdUnit == null){
            this._maxMediationBannerHandler.setShouldShowBanner(false);
            this._maxMediationBannerHandler.setBannerShowStatusAtStart(false);
            return false;
        }

        boolean result = false;
        StringBuilder builder = new StringBuilder();
        builder.append("mediation log: max: multiple banners: hidePlacement: ");
        builder.append(bannerAdUnit.getJSONObject().toString());

        switch (bannerAdUnit.getMediationAdType()) {
            case 2:
                result = this._maxMediationBannerHandler.hidePlacement();
        }

        return result;

    }

    @Override
    public void init(boolean isForced) {
        this._maxFeatureController.init();
        if (isForced || !this.mediation.gameSpecificAdmonCallback.isCMPVariantUser() || consentChecked) {
            if(this.mediation.gameSpecificAdmonCallback.getIsEligibleForAdsInitDelay()) {
                Track.trackCounter("debug", "delayed_ad_init", "ads_init", "stopped", "", "", MediationUtil.getCurrentTimestampMs() + "", "", "");
                return;
            }

            // The SDK is started only when init has neither finished nor is running. APS variant
            // loading and session memory tracking follow only when initMax actually started the
            // SDK, not when selective init deferred it.
            if(!maxInitComplete && !maxInitInProgress) {
                if(!initMax()) {
                    return;
                }
                this.maxMediationAPS.loadAdmonAPSEligibleVariants();
                TrackingHandler.getInstance().sendSessionStartMemoryTracking();
            }

        } else {
            Track.trackCounter("debug", "cmp", "ads_init", "stopped", "", "", MediationUtil.getCurrentTimestampMs() + "", "", "");
        }
    }

    @Override
    public void initMediationDefault() {
        selectiveInitByDefaultFlow = true;
        checkAndInitMaxBasedOnSelectiveInitStatus();
    }

    /**
     * Banners are always available once the unit exists. A missing unit or an unknown type gives
     * false.
     */
    public boolean isAdUnitAvailable(String adUnitName) {
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        boolean result = false;
        if(adUnit == null) return false;

        switch (adUnit.getMediationAdType()) {
            case 1:
                result = this._maxMediationInterstitialHandler.isAdUnitAvailable(adUnit);
                break;
            case 2:
                result = true;
                break;
            case 3:
                // Rewarded and single app-open availability are checked by name, while
                // interstitials and multiple app open are checked with the resolved AdUnit.
                if (MaxMediationRewardedVideos.maxRVObj.isAdUnitAvailable(adUnitName)) {
                    result = true;
                }
                break;

            case 4:
                if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    result = this._maxMediationAppOpenController.isAdUnitAvailable(adUnit);
                }
                else {
                    result = MaxMediationAppOpen.maxAppOpenObj.isAdUnitAvailable(adUnitName);
                }
                break;
        }

        return result;
    }

    public boolean isMultipleAppOpenCachingOn() {
        return this._maxMediationAppOpenController.isCachingMultipleAppOpenOn();
    }

    @Override
    public void onAdClicked(MaxAd ad){

        StringBuilder builder = new StringBuilder();
        builder.append("mediation log: max: onAdClicked ");
        builder.append(ad.getPlacement());
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

        if (adUnit == null) return;

        DecisionMaker.getInstance().updateAdInfo(
                adUnit.getAdUnitId(),
                ad.getNetworkName(),
                ad.getNetworkPlacement(),
                ad.getCreativeId(),
                ad.getAdReviewCreativeId(),
                (ad.getWaterfall() == null ? null : ad.getWaterfall().getName()));

        DecisionMaker.getInstance().onAdClicked(1, adUnit.getAdUnitId());

        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: checking currentlyUsed: onAdClicked: ");
        appendValue.append(adUnit.getPsAdType());
        appendValue.append(" ");
        appendValue.append(adUnit.getCurrentlyUsedAs());

        switch (adUnit.getCurrentlyUsedAs()) {
            case 2:
                this._maxMediationBannerHandler.onAdClicked(ad);
                break;
            case 4:
                if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    this._maxMediationAppOpenController.onAdClicked(ad);
                }
                else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdClicked(ad);
                }
                // app open falls through to also notify mid puzzle ads
            case 5:
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().onAdClicked(ad);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdClicked(ad);
                break;
            case 1:
                this._maxMediationInterstitialHandler.onAdClicked(ad);
                break;
        }


    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: max: onAdCollapsed ");
        appendValue.append(ad.getPlacement());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, @NonNull MaxError error) {

        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: max: onAdDisplayFailed ");
        appendValue.append(ad.getPlacement());

        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

        if (adUnit == null) return;

        DecisionMaker.getInstance().updateAdInfo(
                adUnit.getAdUnitId(),
                ad.getNetworkName(),
                ad.getNetworkPlacement(),
                ad.getCreativeId(),
                ad.getAdReviewCreativeId(),
                (ad.getWaterfall() == null ? null : ad.getWaterfall().getName()));

        DecisionMaker.getInstance().onAdDisplayFailed(1, adUnit.getAdUnitId(), error.toString());

        StringBuilder builder = new StringBuilder();
        builder.append("mediation log: checking currentlyUsed: onAdDisplayFailed: ");
        builder.append(adUnit.getPsAdType());
        builder.append(" ");
        builder.append(adUnit.getCurrentlyUsedAs());

        switch (adUnit.getCurrentlyUsedAs()){
            case 2:
                this._maxMediationBannerHandler.onAdDisplayFailed(ad, error);
                break;
            case 1:
                this._maxMediationInterstitialHandler.onAdDisplayFailed(ad, error);
                break;
            case 4:
                if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    this._maxMediationAppOpenController.onAdDisplayFailed(ad, error);
                }
                else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdDisplayFailed(ad, error);
                }
                // app open falls through to also notify mid puzzle ads
            case 5:
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().onAdDisplayFailed(ad, error);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdDisplayFailed(ad, error);
                break;
        }

        checkAndLoad(adUnit, "view_failed");
        adUnit.resetCurrentlyUsedAs();

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: max: onAdDisplayed ");
        appendValue.append(ad.getPlacement());
        appendValue.append(" ");
        appendValue.append(ad.getNetworkName());

        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if (adUnit == null) return;

        DecisionMaker.getInstance().updateAdInfo(
                adUnit.getAdUnitId(),
                ad.getNetworkName(),
                ad.getNetworkPlacement(),
                ad.getCreativeId(),
                ad.getAdReviewCreativeId(),
                (ad.getWaterfall() == null ? null : ad.getWaterfall().getName()));

        DecisionMaker.getInstance().onAdDisplayed(1, adUnit.getAdUnitId(), ad.getRevenue());

        switch (adUnit.getCurrentlyUsedAs()){
            case 1:
                this.mediation.getMediationItHandler().setLastInterstitialShowTime();
                this._maxMediationInterstitialHandler.onAdDisplayed(ad);
                break;
            case 4:
                if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    this._maxMediationAppOpenController.onAdDisplayed(ad);
                }
                else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdDisplayed(ad);
                }
                break;
            case 5 :
                this.mediation.getMediationItHandler().setLastInterstitialShowTime();
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().onAdDisplayed(ad);
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onRewardedVideoStarted(ad);
                MaxMediationRewardedVideos.maxRVObj.onAdDisplayed(ad);
                break;
        }
    }


    @Override
    public void onAdExpanded(MaxAd ad) {
        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: max: onAdExpanded ");
        appendValue.append(ad.getPlacement());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: max: onAdHidden ");
        appendValue.append(ad.getPlacement());

        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

        if (adUnit == null) return;

        DecisionMaker.getInstance().onAdHidden(1, adUnit.getAdUnitId());

        StringBuilder builder = new StringBuilder();
        builder.append("mediation log: checking currentlyUsed: onAdHidden: ");
        builder.append(adUnit.getPsAdType());
        builder.append(" ");
        builder.append(adUnit.getCurrentlyUsedAs());
        switch (adUnit.getCurrentlyUsedAs()){
            case 1:
                this._maxMediationInterstitialHandler.onAdHidden(ad);
                getInstance().checkAndReload();
                break;
            case 4:
                if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    this._maxMediationAppOpenController.onAdHidden(ad);
                }
                else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdHidden(ad);
                }
                break;
            case 5 :
                MaxMediationMidPuzzleAds.getMaxMediationMidPuzzleAds().onAdHidden(ad);
                break;
            case 3:
                if(adUnit.getMediationAdType() == 1){
                    MaxMediationRewardedVideos.maxRVObj.onUserRewarded(ad, null);
                }
                MaxMediationRewardedVideos.maxRVObj.onRewardedVideoCompleted(ad);
                MaxMediationRewardedVideos.maxRVObj.onAdHidden(ad);
                break;
        }
        adUnit.resetCurrentlyUsedAs();

    }

    @Override
    public void onAdLoadFailed(@NonNull String adUnitId, MaxError error) {
        AdUnit adUnit = getAdUnitForAdUnitId(adUnitId);

        StringBuilder builder = new StringBuilder();
        builder.append("mediation log: max: onAdLoadFailed ");
        builder.append(adUnitId);
        builder.append(", ");
        builder.append(error.getMessage());

        TrackingHandler.getInstance().sendLatencyTracking(adUnitId, error);

        if (adUnit == null) return;

        DecisionMaker.getInstance().onAdLoadFailed(1, adUnitId, error.toString());

        switch (adUnit.getMediationAdType()) {
            case 2:
                this._maxMediationBannerHandler.onAdLoadFailed(adUnitId, error);
                if(CustomAdapterController.getInstance().isInternalFlowRunningForBanners()) {
                    CustomAdapterController.getInstance().fireRequestTrackingForInternalFlowLogic("banner", adUnitId);
                }

                if(CustomAdapterController.getInstance().isExternalFlowRunningForBanners()) {
                    ExternalCustomAdapterController.getInstance().fireRequestTrackingForExternalFlowLogic("banner", adUnitId, false);
                }
                break;
            case 1:
                this._maxMediationInterstitialHandler.onAdLoadFailed(adUnitId, error);
                if(CustomAdapterController.getInstance().isInternalFlowRunningForInterstitial()) {
                    CustomAdapterController.getInstance().fireRequestTrackingForInternalFlowLogic("interstitial", adUnitId);
                }

                if(CustomAdapterController.getInstance().isExternalFlowRunningForInterstitial()) {
                    ExternalCustomAdapterController.getInstance().fireRequestTrackingForExternalFlowLogic("interstitial", adUnitId, false);
                }

                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdLoadFailed(adUnitId, error);
                if(CustomAdapterController.getInstance().isInternalFlowRunningForRewarded()) {
                    CustomAdapterController.getInstance().fireRequestTrackingForInternalFlowLogic("w2e", adUnitId);
                }

                if(CustomAdapterController.getInstance().isExternalFlowRunningForRewarded()) {
                    ExternalCustomAdapterController.getInstance().fireRequestTrackingForExternalFlowLogic("w2e", adUnitId, false);
                }
                break;
            case 4:
                if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    this._maxMediationAppOpenController.onAdLoadFailed(adUnitId, error);
                }
                else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdLoadFailed(adUnitId, error);
                }
                break;
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: max: onAdLoaded ");
        appendValue.append(ad.getPlacement());
        appendValue.append(" ");
        appendValue.append(ad.getNetworkName());
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

        if(adUnit == null) return;

        DecisionMaker.getInstance().updateAdInfo(
                adUnit.getAdUnitId(),
                ad.getNetworkName(),
                ad.getNetworkPlacement(),
                ad.getCreativeId(),
                ad.getAdReviewCreativeId(),
                (ad.getWaterfall() == null ? null : ad.getWaterfall().getName()));

        incrementLoadCountForAdUnit(ad.getAdUnitId());

        TrackingHandler.getInstance().sendLatencyTracking(ad);
        switch (adUnit.getMediationAdType()) {
            case 2:
                this._maxMediationBannerHandler.onAdLoaded(ad);
                if(CustomAdapterController.getInstance().isInternalFlowRunningForBanners()) {
                    CustomAdapterController.getInstance().fireRequestTrackingForInternalFlowLogic("banner", ad.getAdUnitId());
                }

                if(CustomAdapterController.getInstance().isExternalFlowRunningForBanners()) {
                    ExternalCustomAdapterController.getInstance().fireRequestTrackingForExternalFlowLogic("banner", ad.getAdUnitId(), true);
                }
                break;
            case 1:
                this._maxMediationInterstitialHandler.onAdLoaded(ad);
                if(CustomAdapterController.getInstance().isInternalFlowRunningForInterstitial()) {
                    CustomAdapterController.getInstance().fireRequestTrackingForInternalFlowLogic("interstitial", ad.getAdUnitId());
                }

                if(CustomAdapterController.getInstance().isExternalFlowRunningForInterstitial()) {
                    ExternalCustomAdapterController.getInstance().fireRequestTrackingForExternalFlowLogic("interstitial", ad.getAdUnitId(), true);
                }
                break;
            case 3:
                MaxMediationRewardedVideos.maxRVObj.onAdLoaded(ad);
                if(CustomAdapterController.getInstance().isInternalFlowRunningForRewarded()) {
                    CustomAdapterController.getInstance().fireRequestTrackingForInternalFlowLogic("w2e", ad.getAdUnitId());
                }

                if(CustomAdapterController.getInstance().isExternalFlowRunningForRewarded()) {
                    ExternalCustomAdapterController.getInstance().fireRequestTrackingForExternalFlowLogic("w2e", ad.getAdUnitId(), true);
                }
                break;
            case 4:
                if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    this._maxMediationAppOpenController.onAdLoaded(ad);
                }
                else {
                    MaxMediationAppOpen.maxAppOpenObj.onAdLoaded(ad);
                }

        }

        DecisionMaker.getInstance().onAdLoaded(1, adUnit.getAdUnitId(), ad.getRevenue());
    }

    @Override
    public void onAdRevenuePaid(@NonNull MaxAd ad) {
        try {
            double revenue = ad.getRevenue();
            String encryptedRevenue = "";
            try {
                encryptedRevenue = ad.getAdValue("encrypted_cpm", "");
            } catch (Exception e) {}
            boolean isEstimated = false;
            String cpm = "";

            if(!encryptedRevenue.isEmpty()) {
                cpm = encryptedRevenue;
            } else {
                isEstimated = true;
                cpm = ad.getRevenue() + "";
            }

            // For "ps custom network 2", both revenue and cpm are replaced by the external
            // controller's value divided by 1000. This happens after the estimated flag was set,
            // so the flag still reflects whether the encrypted value was present.
            if(ad.getNetworkName().equalsIgnoreCase("ps custom network 2")) {
                revenue = this.getActualRevenueForCustomAdapter(ad);
                cpm = revenue + "";
            }

            AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());

            if (adUnit == null) return;

            DecisionMaker.getInstance().updateAdInfo(
                    adUnit.getAdUnitId(),
                    ad.getNetworkName(),
                    ad.getNetworkPlacement(),
                    ad.getCreativeId(),
                    ad.getAdReviewCreativeId(),
                    (ad.getWaterfall() == null ? null : ad.getWaterfall().getName()));

            String customExtraInfo = "";
            // For the two custom networks, the network actually shown for the ad format is read
            // and then reset. The reset stops a later impression of the same format from reporting
            // it again. It is passed on as extra info with the revenue event.
            if(ad.getNetworkName().equalsIgnoreCase("PS Custom Network")) {
                String adFormatName = MediationUtil.getAdTypeTrackingNameForAdUnitName(ad.getPlacement());
                String networkShown = InternalCustomAdapterController.getInstance().getNetworkShown(adFormatName);
                InternalCustomAdapterController.getInstance().resetNetworkShown(adFormatName);
                customExtraInfo = networkShown;
            }

            if(ad.getNetworkName().equalsIgnoreCase("ps custom network 2")) {
                String adFormatName = MediationUtil.getAdTypeTrackingNameForAdUnitName(ad.getPlacement());
                String networkShown = ExternalCustomAdapterController.getInstance().getNetworkShown(adFormatName);
                ExternalCustomAdapterController.getInstance().resetNetworkShown(adFormatName);
                customExtraInfo = networkShown;
            }

            DecisionMaker.getInstance().onRevenuePaid(1, adUnit.getAdUnitId(), revenue, isEstimated, cpm, customExtraInfo, ad.getFormat().getLabel(), ad.getNetworkName());

            MaxMediationMintegral.returnOnAdSpendIntegration(ad, this.mediation.getMActivity());
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    @Override
    public void onCreativeIdGenerated(@NonNull String creativeId, MaxAd ad) {
        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: max: onCreativeIdGenerated ");
        appendValue.append(creativeId);
        TrackingHandler.getInstance().sendAdTrackingCreative(getAdUnitForAdUnitId(ad.getAdUnitId()), ad.getAdReviewCreativeId(), ad.getNetworkName(), ad.getNetworkPlacement(), "onCreativeIdGenerated", ad.getRevenue() + "");
    }

    @Override
    public void onCreate() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onPause() {
        this._maxMediationBannerHandler.getMaxMediationMultipleBanners().setShouldShowBanner(false);
        CustomAdapterController.getInstance().onAppPause(this.mediation.getMActivity());
    }

    @Override
    public void onResume() {
        if(_maxMediationBannerHandler.getMaxMediationMultipleBanners().getShowingBanner()) {
            _maxMediationBannerHandler.getMaxMediationMultipleBanners().checkAndShowBanner(null, false);
        }
    }

    @Override
    public void onRestart() {}

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onBackPressed() {}

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: max: onUserRewarded ");
        appendValue.append(ad.getPlacement());
        AdUnit adUnit = getAdUnitForAdUnitId(ad.getAdUnitId());
        if(adUnit == null || !adUnit.isRewardedVideoShownAsInterstitial()) {
            MaxMediationRewardedVideos.maxRVObj.onUserRewarded(ad, reward);
        }
        DecisionMaker.getInstance().onUserRewarded(ad.getAdUnitId());
    }

    /**
     * Removing the entry resets the count to the default of 0 that getLoadCountForAdUnit returns
     * for absent IDs.
     */
    public void resetLoadCountForAdUnit(String adUnitId) {
        try {
            this.ecaAdUnitLoadCount.remove(adUnitId);
        } catch (Exception e) {
            Exception logException = new Exception("mediation log: max: customAdapter: resetLoadCountForAdUnit: error: " + e);
            Analytics.logException(logException);
        }
    }

    @Override
    public void revokeConsent(boolean isCmpCall) {

        Track.trackCounter("consent", "max_mediation", "false", "", "", "", "", "", "");
        AppLovinPrivacySettings.setHasUserConsent(false, this.mediation.getMActivity());
        AppLovinPrivacySettings.setDoNotSell(true, this.mediation.getMActivity());
        consentChecked = true;
        isConsentGranted = false;

        if(isCmpCall) {
            CustomAdapterController.getInstance().updateConsentStatus(isConsentGranted);
        }

        AudioAdController.getAudioAdControllerInstance().revokeConsent();

        //Confirm Consent by Max
        try {
            Track.trackCounter("consent_sdk", "max_mediation", AppLovinPrivacySettings.hasUserConsent(this.mediation.getMActivity())+"", "", "", "", "", "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }

        try {
            Track.trackCounter("debug", "revoke",  this.mediation.gameSpecificAdmonCallback.isCMPVariantUser()+"", maxInitComplete + "", isCmpCall + "", "", "", "", "");
        } catch (Exception ex) { }
        if(!isCmpCall) {
            if(!maxInitComplete) init(true);
            else checkAndInitAdUnits();
        }

    }

    /**
     * Sends to the "ad_tracking_max" family with the six given fields in order. The two trailing
     * fields are always empty.
     */
    public void sendAdTracking(String p, String g, String sp, String tt, String s, String n) {
        Track.trackCounter("ad_tracking_max", p, g, sp, tt, s, n, "", "");
    }

    @Override
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String order) {
        TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, order);
    }

    @Override
    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String order, String species, String network) {
        TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, order, species, network);
    }

    public void sendAdTrackingWithAdUnitId(AdUnit adUnit, String order, String species, String network, String value) {
        TrackingHandler.getInstance().sendAdTrackingWithAdUnitId(adUnit, order, species, network, value);
    }

    /**
     * Does nothing unless custom ad-unit init is enabled for the user. The genus field is built
     * from active unit counts per format, plus the audio-ad feature state. The species field is
     * built from the session totals.
     */
    public void sendCustomAdUnitInitTracking(String order) {
        if(!this._customAdUnitInit.getCustomAdUnitEnabledForUser()) return;

        String family = this._customAdUnitInit.getTrackFamily(order);
        String ps = "custom_ad_unit_init";
        String n = order;
        String s = this._customAdUnitInit.getTrackOrder(order);
        String g = this._customAdUnitInit.getTrackGenus(getNumBNAdUnitsActive(), getNumITAdUnitsActive(), getNumRVAdUnitsActive(), AudioAdHandler.isFeatureOnForTheUser());
        String k = this._customAdUnitInit.getTrackSpecies(getTotalNumOfBNAdUnit(), getTotalNumOfITAdUnit(), getTotalNumOfRVAdUnit());

        Track.trackCounter("ad_tracking_max", ps, n, s, family, g, k, "", "");
    }

    @Override
    public void sendDebugAdTrackingWithAdUnitId(AdUnit adUnit, String event) {
        if (adUnit == null) {
            return;
        }
        String p = adUnit.getTrackP();
        String g = event;
        String sp = this.mediation.getScreen();
        String tt = PSUtil.isOnline() + "";
        String s = adUnit.getTrackG();
        String n = adUnit.getAdUnitId();
        String s2 = "";

        Track.trackCounter("debug", p, g, sp, tt, s, n, s2, "");
    }

    @Override
    public void setMediationUid(String uid) {
        AppLovinSdk.getInstance(this.mediation.getMActivity()).getSettings().setUserIdentifier(uid);
    }

    /**
     * When the name resolves to no unit, a "BANNER" request records that the banner should show at
     * start, and false is returned. The view request time is stamped whether or not the show
     * succeeded. bannerIdentifier is not read.
     */
    public boolean showAd(String adUnitName, int bannerIdentifier){
        AdUnit adUnit = getAdUnitForAdUnitName(adUnitName);
        boolean shown = false;

        if(adUnit == null)
        {
            if(adUnitName.equals("BANNER"))
            {
                _maxMediationBannerHandler.setBannerShowStatusAtStart(true);
            }
            return false;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("mediation log: max: multiple banners: showPlacement2: ");
        builder.append(adUnit.getJSONObject().toString());

        StringBuilder appendLog = new StringBuilder();
        appendLog.append("mediation log: testing caching for adUnit: showAd called for: ");
        appendLog.append(adUnit.getAdUnitId());
        switch (adUnit.getMediationAdType()){
            case 2:
                shown = this._maxMediationBannerHandler.showAd();
                break;
            case 1:
                shown = this._maxMediationInterstitialHandler.showAd(adUnitName);
                break;
            case 4:
                if(this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    shown = this._maxMediationAppOpenController.showAd(adUnitName);
                }
                else {
                    shown = MaxMediationAppOpen.maxAppOpenObj.showAd(adUnitName);
                }
                break;
            case 3:
                shown = MaxMediationRewardedVideos.maxRVObj.showAd(adUnitName);
                break;
        }

        adUnit.setLastViewRequestTime();

        // A failed non-banner show clears currentlyUsedAs, which set the unit's role for this show
        // attempt. A later callback therefore will not be routed as that role. Banners keep the
        // value whatever the result.
        if(adUnit.getMediationAdType() != 2 && !shown){
            adUnit.resetCurrentlyUsedAs();
        }

        return shown;
    }

    @Override
    public boolean showAnyAdUnitAvailable(String adUnitName, int variantIdentifier) {
        if(isAdUnitAvailable(adUnitName)) {
            return this.showAd(adUnitName, variantIdentifier);
        }
        return false;
    }

    @Override
    public void showMediationDebugger() {
        AppLovinSdk.getInstance(this.mediation.getMActivity()).showMediationDebugger();
    }

    @Override
    public void showOrHideFlutterBanner(Activity appActivity, boolean showBanner) {
        this._maxMediationBannerHandler.showOrHideFlutterBanner(appActivity, showBanner);
    }

    public void trackMemoryForUser(AdUnit adUnit, String trackingOrder) {
        TrackingHandler.getInstance().trackMemoryForUser(adUnit, trackingOrder);
    }

    @Override
    public void updateAdUnits(String adUnitsData) {
        StringBuilder appendValue = new StringBuilder();
        appendValue.append("mediation log: max: updateAdUnits: ");
        appendValue.append(adUnitsData);

        if(adUnitsData != null && !adUnitsData.equals("{}")) {
            updateAdUnitsReceived = true;
            if(!this.maxInitComplete) {
                this.adUnitsComputed = adUnitsData;
                checkAndInitMaxBasedOnSelectiveInitStatus();
                return;
            }

            // When the selective-init feature is enabled but the user is not eligible, the IDs are
            // still handed to SelectiveInit and tracked. For eligible users this step already ran
            // in initMax.
            if(this.mediation.gameSpecificAdmonCallback.getIsSelectiveInitFeatureEnabled() && !_maxFeatureController.getSelectiveInitInstance().getSelectiveInitFeatureEligibility()) {
                updateSelectiveInitAdUnitData(adUnitsData);
                _maxFeatureController.getSelectiveInitInstance().sendTracking();
            }

            try {
                JSONObject adUnitObject = new JSONObject(adUnitsData);

                // Exactly one assignment path runs: custom ad-unit init, then limited ad-type
                // init, otherwise the default path. The default path walks the existing name map
                // and copies IDs from the JSON.
                if(_customAdUnitInit.getCustomAdUnitEnabledForUser()) {
                    _customAdUnitInit.createAdUnitObjectForEachAdType(adUnitObject);
                    _customAdUnitInit.updateAdUnitDeInitQueue(adUnitObject);
                } else if(Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().getLimitedAdTypesInitEnabled()){
                    Mediation.getInstance().getFeatureController().getLimitedAdTypesInit().createAdUnitObjectForRequiredAdType(adUnitObject);
                } else {
                    HashMap<String, AdUnit> adUnitsByName = DecisionMaker.getInstance().getAdUnitsByName(1);
                    Iterator<String> adUnitIter = adUnitsByName.keySet().iterator();

                    while(adUnitIter.hasNext()) {
                        String adUnitName = adUnitIter.next();
                        AdUnit adUnit = adUnitsByName.get(adUnitName);
                        String adUnitId = "";
                        // Only names already in the map are updated, so extra JSON keys are
                        // ignored on this path. A missing key, an empty string or the literal
                        // string "null" leaves the unit's current ID in place.
                        if(adUnitObject.has(adUnitName)) {
                            adUnitId = adUnitObject.getString(adUnitName);
                        }

                        if(adUnit != null && !adUnitId.equals("null") && !adUnitId.isEmpty()) {
                            adUnit.setAdUnitId(adUnitId);
                            StringBuilder adUnitString = new StringBuilder();
                            adUnitString.append("mediation max log: updated ad unit: ");
                            adUnitString.append(adUnit.getName());
                            adUnitString.append(" ");
                            adUnitString.append(adUnit.getAdUnitId());
                            switch (adUnit.getMediationAdType()){
                                case 4:
                                    MaxMediationAppOpen.maxAppOpenObj.updateAdUnit(adUnit);
                                    break;
                                case 1:
                                    MaxMediationInterstitials.maxITObj.updateAdUnit(adUnit);
                                    break;
                                case 3:
                                    MaxMediationRewardedVideos.maxRVObj.updateAdUnit(adUnit);
                                    break;
                                case 2:
                                    MaxMediationBanners.maxBNObj.updateAdUnit(adUnit);
                                    break;
                            }
                        }
                    }

                }

                // These steps run on every path above. Multiple-caching handlers and the app-open
                // controller receive the whole JSON. A top-level "APP_OPEN" key also updates the
                // single app-open object. A parse failure is logged, and any IDs assigned before
                // the failure stay in place.
                if(this._maxMediationBannerHandler.isMultipleBannerCachingOn()) {
                    this._maxMediationBannerHandler.updateAdUnit(adUnitObject);
                }

                if(this._maxMediationInterstitialHandler.isCachingMultipleInterstitialsOn()) {
                    this._maxMediationInterstitialHandler.updateAdUnit(adUnitObject);
                }

                if(adUnitObject.has("APP_OPEN")) {
                    MaxMediationAppOpen.maxAppOpenObj.setUpdatedAdUnitId(adUnitObject.optString("APP_OPEN"));
                }

                if (this._maxMediationAppOpenController.isCachingMultipleAppOpenOn()) {
                    this._maxMediationAppOpenController.updateAdUnit(adUnitObject);
                }


            } catch (Exception e) {
                Analytics.logException( e );
                StringBuilder log = new StringBuilder();
                log.append("mediation log: max: updateAdUnits - Unable to parse as json - ");
                log.append(adUnitsData);
            }
        } else if (_maxFeatureController.getSelectiveInitInstance().getSelectiveInitFeatureEligibility()) {
            selectiveInitByDefaultFlow = true;
            this.adUnitsComputed = "";
            checkAndInitMaxBasedOnSelectiveInitStatus();
        }
    }

    /**
     * Forwards the raw JSON so SelectiveInit can rebuild its ID list. getMaxInitConfig later reads
     * that list.
     */
    public void updateSelectiveInitAdUnitData(String rawAdUnitData) {
        _maxFeatureController.getSelectiveInitInstance().updateAdUnitsData(rawAdUnitData);
    }

    @Override
    public void updateSessionDataReceivedFromDart(MethodCall arg) {
        this.bannerVariant = (Integer) arg.argument("bannerVariant");
        this.interstitialVariant = (Integer) arg.argument("interstitialVariant");
        this.videoVariant = (Integer) arg.argument("videoVariant");

        StringBuilder appendData = new StringBuilder();
        appendData.append("mediation log: max: updateSessionDataReceivedFromDart: ");
        appendData.append(this.bannerVariant);
        appendData.append(" ");
        appendData.append(this.interstitialVariant);
        appendData.append(" ");
        appendData.append(this.videoVariant);

        String adUnit = arg.argument("bannerAdUnit");
        String cpmCeil = arg.argument("bannerCPMCeil");
        String cpmFlor = arg.argument("bannerCPMFloor");
        String avgCpm = arg.argument("bannerAvgCpm");

        if(cpmCeil != null && cpmFlor != null && adUnit != null){
            setBannerPriceCeilingCPM(adUnit, cpmCeil, cpmFlor, avgCpm);
        }

        adUnit = arg.argument("interstitialAdUnit");
        cpmCeil = arg.argument("interstitialCPMCeil");
        cpmFlor = arg.argument("interstitialCPMFloor");

        if(adUnit != null && cpmCeil != null && cpmFlor != null){
            setInterstitialPriceCeilingCPM(arg);
        }

        cpmCeil = arg.argument("rewardedVideoCPMFloor");
        cpmFlor = arg.argument("rewardedVideoCPMFloorSwitch");

        if(cpmCeil != null && cpmFlor != null){
            setRewardedVideoPriceFloorCPM(arg);
        }

        this.apsNetworkInit();
        this.checkAndLoadCustomAdapterConfig();
        this.mediation.getFeatureController().initVariantDependentFeatures(false);
    }

    /**
     * An absent entry or a stored 0 becomes 1; otherwise the count goes up by one, so 3 becomes 4.
     * Exceptions are logged with the method name and leave the map unchanged.
     */
    private void incrementLoadCountForAdUnit(String adUnitId) {
        try {
            Integer adUnitLoadCount = this.ecaAdUnitLoadCount.get(adUnitId);

            if(adUnitLoadCount != null && adUnitLoadCount != 0) {
                this.ecaAdUnitLoadCount.put(adUnitId, adUnitLoadCount + 1);
            } else {
                this.ecaAdUnitLoadCount.put(adUnitId, 1);
            }

        } catch (Exception e) {
            Exception logException = new Exception("mediation log: max: customAdapter: incrementLoadCountForAdUnit: error: " + e);
            Analytics.logException(logException);
        }
    }
}

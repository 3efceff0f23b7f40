/*
 * Holds one process-wide state for the custom-adapter mediation: the applied configs, the flow
 * chosen per ad type, the consent flags and the internal-flow requests in progress per MAX ad
 * unit. loadCustomAdapterData should run before a config is applied, because
 * setCustomAdapterConfig builds the config from the experiment ids stored there, and those are 0
 * until then. Every flow query answers false until a config has been applied. An internal-flow
 * request stays in a map from its registration until MAX's load result fires its tracking and
 * removes it; a loaded mark is set in between only if the request id still matches. User data is
 * written to file on pause, and per-flow events are dropped for users who are not sampled in.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter;

import android.app.Activity;
import android.util.Pair;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.AppIdConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.CustomAdapterConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.ExternalFlowWCConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.InternalFlowWCConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.downloadManager.CustomAdapterConfigDownloader;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.runtime.CustomAdapterRuntimes;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.userData.CustomAdapterUserData;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.model.MaxAdUnitIdData;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.controller.Mediation;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationConstants;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Drives both PS custom adapters of MAX. Per ad type ("banner", "interstitial", "w2e") the user
 * runs the internal flow (PS Custom Network asks InMobi, Vungle and Unity at once for each MAX
 * request), the external flow (ps custom network 2 serves ads that background waterfalls cached)
 * or neither. The flow follows the waterfall config: the external flow runs for an ad type whose
 * experiment id has an external waterfall, else the internal flow runs when the config lists
 * internal placements for that type.
 *
 * loadCustomAdapterData loads the saved user data, the runtimes and the saved config, and starts
 * the periodic config download; the external waterfalls start once the config is set.
 */
public class CustomAdapterController {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static CustomAdapterController instance;

    /**
     * Per-user state that receives the flows and sampling rates, supplies the request ids, and is
     * written to file by onAppPause.
     */
    private final CustomAdapterUserData customAdapterUserData = new CustomAdapterUserData();
    /**
     * Loaded for the three experiment ids in loadCustomAdapterData. It supplies the sampling rates
     * and the sequential-loading setting.
     */
    private final CustomAdapterRuntimes customAdapterRuntimes = new CustomAdapterRuntimes();
    /**
     * MAX ad unit id to (ps placement id, request data) of the internal-flow request running for
     * it.
     */
    private final Map<String, Pair<String, MaxAdUnitIdData>> adUnitIdToRequestDataMap = new HashMap<>();
    /**
     * These three are set together by setCustomAdapterConfig and stay null until then. The
     * placement lookups answer null while internalFlowWCConfig is null.
     */
    private AppIdConfig appIdConfig;
    private InternalFlowWCConfig internalFlowWCConfig;
    private ExternalFlowWCConfig externalFlowWCConfig;
    /**
     * Set only when a config is applied without an exception. A later config that fails leaves it
     * as it was.
     */
    private boolean isCustomAdapterConfigLoaded = false;
    /**
     * Set before the load work runs, so a load that throws partway is not retried in this session.
     */
    private boolean isCustomAdapterDataLoaded = false;
    /**
     * Empty means neither flow; otherwise it holds one of the two flow constants returned by
     * getFlow.
     */
    private String flowForBanners = "";
    private String flowForInterstitial = "";
    private String flowForRewarded = "";
    /**
     * 0 until loadCustomAdapterData runs. These ids are passed to CustomAdapterConfig and joined
     * as banner@interstitial@video in the config_loaded event.
     */
    private int bannerExpId = 0;
    private int interstitialExpId = 0;
    private int videoExpId = 0;
    private Activity activity;
    private boolean isTablet = false;
    /**
     * Null until a consent decision is known, so the networks leave their own default.
     */
    private Boolean userConsentStatus = null;
    /**
     * Always the negation of userConsentStatus once set, so the two are either both null or both
     * set.
     */
    private Boolean doNotSellStatus = null;

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static CustomAdapterController getInstance() {
        if (instance == null) {
            synchronized (CustomAdapterController.class) {
                if (instance == null) {
                    instance = new CustomAdapterController();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once per session. version and product name of the config file are the game id and the
     * environment.
     */
    public void loadCustomAdapterData(int gameId, String environment, boolean isFirstSessionOfDay, int bannerExpId,
                                      int interstitialExpId, int videoExpId, boolean consentStatus, Activity activity) {
        // Guarded by a flag rather than by success, so a second call, even with different
        // experiment ids or a different activity, is ignored.
        if (isCustomAdapterDataLoaded) {
            return;
        }
        isCustomAdapterDataLoaded = true;
        try {
            this.activity = activity;
            this.isTablet = DeviceInfo.isTablet(activity);
            // The experiment ids are stored before the config step, because setCustomAdapterConfig
            // builds its config from them. A config applied before this call uses 0 for each id.
            this.bannerExpId = bannerExpId;
            this.interstitialExpId = interstitialExpId;
            this.videoExpId = videoExpId;
            updateConsentStatus(consentStatus);

            // Both loads come before the config step, because setCustomAdapterConfig writes flows
            // and sampling rates into this user data and reads those rates from the runtimes.
            customAdapterUserData.loadCustomAdapterUserData(activity, isFirstSessionOfDay);
            customAdapterRuntimes.loadRuntimes(bannerExpId, interstitialExpId, videoExpId);

            CustomAdapterConfigDownloader.loadCustomAdapterConfigFromFile(activity, gameId, environment);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: loadCustomAdapterData: error: " + e));
        }
    }

    /**
     * Applies a waterfall config, decides the flow of each ad type and, for the external flow,
     * starts the waterfalls.
     */
    public void setCustomAdapterConfig(JSONObject config) {
        // A null config leaves all state unchanged, including any config applied earlier.
        if (config == null) {
            return;
        }
        try {
            // An exception from here on skips the loaded flag and the waterfall start. Fields
            // already assigned before the throw keep their new values.
            CustomAdapterConfig customAdapterConfig = new CustomAdapterConfig(config, bannerExpId, interstitialExpId, videoExpId);
            appIdConfig = customAdapterConfig.getAppIdConfig();
            internalFlowWCConfig = customAdapterConfig.getInternalFlowWCConfig();
            externalFlowWCConfig = customAdapterConfig.getExternalFlowWCConfig();

            // Example: an external banner list with one placement selects the external flow even
            // if internal banner placements exist. If both are null or empty, the flow is "".
            flowForBanners = getFlow(externalFlowWCConfig.getBannerConfig(), internalFlowWCConfig.getBannerConfig());
            flowForInterstitial = getFlow(externalFlowWCConfig.getInterstitialConfig(), internalFlowWCConfig.getInterstitialConfig());
            flowForRewarded = getFlow(externalFlowWCConfig.getVideoConfig(), internalFlowWCConfig.getVideoConfig());
            customAdapterUserData.setCustomAdapterFlowForBanners(flowForBanners);
            customAdapterUserData.setCustomAdapterFlowForInterstitial(flowForInterstitial);
            customAdapterUserData.setCustomAdapterFlowForRewarded(flowForRewarded);

            // Rates are set for all three types, whatever flow each of them runs.
            for (String adType : new String[]{"banner", "interstitial", "w2e"}) {
                customAdapterUserData.setInternalFlowSamplingRate(customAdapterRuntimes.getInternalFlowTrackingSamplingRate(adType), adType);
                customAdapterUserData.setExternalFlowSamplingRate(customAdapterRuntimes.getExternalFlowTrackingSamplingRate(adType), adType);
            }

            isCustomAdapterConfigLoaded = true;
            // Sent on each config applied without an exception, with an empty string for any type
            // that runs neither flow.
            Track.trackCounter("ad_tracking_dev", "ps_custom_adapter", "config_loaded", flowForBanners,
                    flowForInterstitial, flowForRewarded, bannerExpId + "@" + interstitialExpId + "@" + videoExpId, "", "");
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: setCustomAdapterConfig: error: " + e));
            return;
        }

        // This sits outside the try, so it is reached only after a config applied without an
        // exception. Every such config with an external flow calls startExternalWaterFall again.
        if (isAnyExternalFlowLogicRunningForUser()) {
            ExternalCustomAdapterController.getInstance().startExternalWaterFall();
        }
    }

    /**
     * External placements win over internal ones. Both null or empty give the empty string, which
     * matches neither flow check.
     */
    private static String getFlow(List<PlacementInfo> externalPlacements, Map<String, List<PlacementInfo>> internalPlacements) {
        if (externalPlacements != null && !externalPlacements.isEmpty()) {
            return MediationConstants.FLOW_EXTERNAL_PS_CUSTOM_ADAPTER;
        }
        if (internalPlacements != null && !internalPlacements.isEmpty()) {
            return MediationConstants.FLOW_INTERNAL_PS_CUSTOM_ADAPTER;
        }
        return "";
    }

    public boolean getIsCustomAdapterConfigLoaded() {
        return isCustomAdapterConfigLoaded;
    }

    public AppIdConfig getCustomAdapterAppIdConfig() {
        return appIdConfig;
    }

    public ExternalFlowWCConfig getCustomAdapterExternalFlowWCConfig() {
        return externalFlowWCConfig;
    }

    public CustomAdapterRuntimes getCustomAdapterRuntimes() {
        return customAdapterRuntimes;
    }

    public CustomAdapterUserData getCustomAdapterUserData() {
        return customAdapterUserData;
    }

    /**
     * The activity given at load time, or the current one of Mediation before that.
     */
    public Activity getActivity() {
        if (activity != null) {
            return activity;
        }
        return Mediation.getInstance().getMActivity();
    }

    public boolean getIsTablet() {
        return isTablet;
    }

    public Boolean getUserConsentStatus() {
        return userConsentStatus;
    }

    public Boolean getDoNotSellStatus() {
        return doNotSellStatus;
    }

    /**
     * The game has no age information for the networks, so this stays unknown.
     */
    public Boolean getIsAgeRestrictedUserStatus() {
        return null;
    }

    /**
     * Do-not-sell is set to the opposite of consent, so a consenting user gets false and a
     * refusing user gets true.
     */
    public void updateConsentStatus(boolean consentStatus) {
        userConsentStatus = consentStatus;
        doNotSellStatus = !consentStatus;
    }

    /*--------------------------------------FLOW STATUS---------------------------------*/

    public boolean isInternalFlowRunningForBanners() {
        // Before any config the flows are empty and the flag is false, so all six flow queries
        // answer false.
        return isCustomAdapterConfigLoaded && flowForBanners.equals(MediationConstants.FLOW_INTERNAL_PS_CUSTOM_ADAPTER);
    }

    public boolean isInternalFlowRunningForInterstitial() {
        return isCustomAdapterConfigLoaded && flowForInterstitial.equals(MediationConstants.FLOW_INTERNAL_PS_CUSTOM_ADAPTER);
    }

    public boolean isInternalFlowRunningForRewarded() {
        return isCustomAdapterConfigLoaded && flowForRewarded.equals(MediationConstants.FLOW_INTERNAL_PS_CUSTOM_ADAPTER);
    }

    public boolean isExternalFlowRunningForBanners() {
        return isCustomAdapterConfigLoaded && flowForBanners.equals(MediationConstants.FLOW_EXTERNAL_PS_CUSTOM_ADAPTER);
    }

    public boolean isExternalFlowRunningForInterstitial() {
        return isCustomAdapterConfigLoaded && flowForInterstitial.equals(MediationConstants.FLOW_EXTERNAL_PS_CUSTOM_ADAPTER);
    }

    public boolean isExternalFlowRunningForRewarded() {
        return isCustomAdapterConfigLoaded && flowForRewarded.equals(MediationConstants.FLOW_EXTERNAL_PS_CUSTOM_ADAPTER);
    }

    public boolean isAnyInternalFlowLogicRunningForUser() {
        return isInternalFlowRunningForBanners() || isInternalFlowRunningForInterstitial() || isInternalFlowRunningForRewarded();
    }

    public boolean isAnyExternalFlowLogicRunningForUser() {
        return isExternalFlowRunningForBanners() || isExternalFlowRunningForInterstitial() || isExternalFlowRunningForRewarded();
    }

    /**
     * Maps the tracking names used throughout this class. "w2e" stands for the rewarded type, and
     * an unknown name counts as no internal flow.
     */
    private boolean isInternalFlowRunningForAdType(String adTypeTrackingName) {
        switch (adTypeTrackingName) {
            case "banner":
                return isInternalFlowRunningForBanners();
            case "interstitial":
                return isInternalFlowRunningForInterstitial();
            case "w2e":
                return isInternalFlowRunningForRewarded();
            default:
                return false;
        }
    }

    /**
     * With the internal flow running and its runtime's sequential loading set to 0, MAX is asked
     * to load without precaching the other networks one after another.
     */
    public boolean shouldDisableSequentialLoadingForInternalFlowLogic(String adTypeTrackingName) {
        return isInternalFlowRunningForAdType(adTypeTrackingName)
                && customAdapterRuntimes.getInternalFlowSequentialLoading(adTypeTrackingName) == 0;
    }

    /*--------------------------------------INTERNAL FLOW PLACEMENTS---------------------------------*/

    private static PlacementInfo findPlacement(Map<String, List<PlacementInfo>> config, String psPlacementId, String network) {
        // Null inputs, an unknown ps placement id or no entry for the network all give null. The
        // network name matches regardless of case, and the first match wins.
        if (config == null || psPlacementId == null || network == null) {
            return null;
        }
        List<PlacementInfo> placements = config.get(psPlacementId);
        if (placements == null) {
            return null;
        }
        for (PlacementInfo placementInfo : placements) {
            if (network.equalsIgnoreCase(placementInfo.getNetworkName())) {
                return placementInfo;
            }
        }
        return null;
    }

    /**
     * Each lookup searches the map for its own ad type, so a placement id listed only under
     * another type gives null.
     */
    public PlacementInfo getIFBannerPlacementInfoForPSPlacementIdAndNetwork(String psPlacementId, String network) {
        return internalFlowWCConfig == null ? null : findPlacement(internalFlowWCConfig.getBannerConfig(), psPlacementId, network);
    }

    public PlacementInfo getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork(String psPlacementId, String network) {
        return internalFlowWCConfig == null ? null : findPlacement(internalFlowWCConfig.getInterstitialConfig(), psPlacementId, network);
    }

    public PlacementInfo getIFVideoPlacementInfoForPSPlacementIdAndNetwork(String psPlacementId, String network) {
        return internalFlowWCConfig == null ? null : findPlacement(internalFlowWCConfig.getVideoConfig(), psPlacementId, network);
    }

    /*--------------------------------------INTERNAL FLOW REQUESTS---------------------------------*/

    /**
     * Records the internal-flow request that PS Custom Network got for a MAX ad unit, under the
     * unit's current request id.
     */
    public synchronized void updateAdUnitIdToRequestDataMap(String adTypeTrackingName, String adUnitId, String psPlacementId) {
        if (adUnitId == null) {
            return;
        }
        // Stamped with the unit's current id, which fireRequestTrackingForInternalFlowLogic
        // advances after reporting. The loaded mark starts false.
        int requestId = customAdapterUserData.getInternalFlowRequestIdForAdType(adTypeTrackingName, adUnitId);
        // A new registration for the same ad unit replaces the earlier one, loaded mark included,
        // and the earlier one is never reported.
        adUnitIdToRequestDataMap.put(adUnitId, new Pair<>(psPlacementId, new MaxAdUnitIdData(requestId, false)));
    }

    /**
     * Returns the pair held in the map, so setAdLoaded on its MaxAdUnitIdData changes the entry
     * that is later reported.
     */
    public synchronized Pair<String, MaxAdUnitIdData> getRequestDataForAdUnitId(String adUnitId) {
        if (adUnitId == null) {
            return null;
        }
        return adUnitIdToRequestDataMap.get(adUnitId);
    }

    /**
     * Called by MAX's load result for the ad unit: reports whether PS Custom Network took part and
     * loaded, then moves the unit to its next request id.
     */
    public synchronized void fireRequestTrackingForInternalFlowLogic(String adTypeTrackingName, String adUnitId) {
        try {
            // Removing the entry first means each registration is reported at most once. A result
            // with no registration, or a second result, returns without tracking and without
            // advancing the id.
            Pair<String, MaxAdUnitIdData> requestData = adUnitIdToRequestDataMap.remove(adUnitId);
            if (requestData == null || requestData.second == null) {
                return;
            }
            // Example: a unit registered under id 4 and then marked loaded sends request/success
            // with "4" and "unit@placement", after which the unit's id is advanced.
            sendPSCustomAdapterTracking(MediationConstants.AD_TRACK_PS_CUSTOM_ADAPTER_INTERNAL, adTypeTrackingName, "request",
                    "", requestData.second.getAdLoaded() ? "success" : "fail", requestData.second.getRequestId() + "",
                    adUnitId + "@" + requestData.first);
            customAdapterUserData.incInternalFlowRequestIdForAdType(adTypeTrackingName, adUnitId);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: fireRequestTrackingForInternalFlowLogic: error: " + e));
        }
    }

    /**
     * Marks the running internal-flow request of the ad unit as loaded.
     */
    public synchronized void markInternalFlowRequestLoaded(String adUnitId, int requestId) {
        Pair<String, MaxAdUnitIdData> requestData = adUnitId == null ? null : adUnitIdToRequestDataMap.get(adUnitId);
        // A mark for an older request id is dropped, so a late load from an earlier request cannot
        // flag the current one as loaded.
        if (requestData != null && requestData.second != null && requestData.second.getRequestId() == requestId) {
            requestData.second.setAdLoaded(true);
        }
    }

    /**
     * A new MAX load request for the ad unit in the external flow.
     */
    public void incRequestIdForAdUnit(String adUnitId) {
        customAdapterUserData.incrementRequestIdForAdUnit(adUnitId);
    }

    /*--------------------------------------LIFECYCLE---------------------------------*/

    /**
     * Saves the user data, so request ids and sampling decisions survive the session.
     */
    public void onAppPause(Activity activity) {
        // Skipped before loadCustomAdapterData has run, since the user data has not been read from
        // file at that point.
        if (!isCustomAdapterDataLoaded || activity == null) {
            return;
        }
        try {
            customAdapterUserData.saveCustomAdapterUserDataToFile(activity);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: onAppPause: error: " + e));
        }
    }

    /*--------------------------------------TRACKING FUNCTIONS---------------------------------*/

    /**
     * Events of one flow ("ps_custom_adapter_internal" or "ps_custom_adapter_external"), sent only
     * for users sampled in for that flow and ad type.
     */
    public void sendPSCustomAdapterTracking(String kingdom, String adTypeTrackingName, String event, String network,
                                            String value, String value2, String extraInfo) {
        try {
            // Any kingdom other than the external constant is treated as the internal flow.
            boolean shouldTrack = kingdom.equals(MediationConstants.AD_TRACK_PS_CUSTOM_ADAPTER_EXTERNAL)
                    ? customAdapterUserData.getShouldTrackExternalFlow(adTypeTrackingName)
                    : customAdapterUserData.getShouldTrackInternalFlow(adTypeTrackingName);
            if (!shouldTrack) {
                return;
            }
            // The network and value fields pass through as given; the last two fields are always
            // empty.
            Track.trackCounter(kingdom, adTypeTrackingName, event, network, value, value2, extraInfo, "", "");
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    /**
     * Internal-flow events that belong to no single request, such as a network's init result.
     */
    public static void sendCustomAdapterTracking(String event, String type, String value1, String value2, String impressionCPM, String value3) {
        // Unlike sendPSCustomAdapterTracking, this is static and skips the sampling check, so it
        // is sent for every user.
        Track.trackCounter("ps_custom_adapter_internal", event, type, value1, value2, impressionCPM, value3, "", "");
    }
}

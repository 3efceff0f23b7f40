/*
 * Bridges AppLovin MAX's interstitial adapter calls to several external ad network managers, using
 * the interstitial part of the external config as its waterfall config. Placements are loaded on
 * the network named in each PlacementInfo, and sent requests are kept in the shared liveRequests
 * collection. Load results arrive through onInterstitialAdLoaded and onInterstitialAdLoadFailed.
 * processMaxLoadRequest answers MAX by comparing the CPM of the request picked by
 * getMaxCpmLoadedRequest with the CPM configured for the placement id. processMaxDisplayRequest
 * then shows that request and stores the MAX listener, so the displayed, clicked, hidden and
 * display-failed callbacks can forward to MAX and then to the base class. destroyRequest tears
 * down one request and removes it from every request collection.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.ExternalFlowWCConfig;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.ExternalCustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.NetworkInterface;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.chartboost.ChartboostAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.fyber.FyberAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.google.GoogleAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.inMobi.InMobiAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.ironSource.IronSourceAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.unity.UnityAdsManager;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.external.vungle.VungleAdsManager;
import in.mellavo.admon.src.model.DeviceInfo;
import in.mellavo.admon.src.supplemental.MediationUtil;
import in.mellavo.common.Analytics;

public class PSCustomAdapterInterstitialAdListener extends PSCustomAdapterAdListener {

    /**
     * Lazily created singleton; it exists only once the controller holds a non-null external
     * config.
     */
    private static PSCustomAdapterInterstitialAdListener instance;
    /**
     * Listener for the ad being shown. It is set in processMaxDisplayRequest and cleared on hide
     * or display failure, and the callbacks use it as a gate.
     */
    private MaxInterstitialAdapterListener maxInterstitialListener = null;

    /**
     * Reads only the interstitial section of the config; the rest of the external config is not
     * kept here.
     */
    PSCustomAdapterInterstitialAdListener(ExternalFlowWCConfig externalFlowWCConfig) {
        super("interstitial");
        currentWFConfig = externalFlowWCConfig.getInterstitialConfig();
    }

    /**
     * Returns null when no external config exists yet or when anything throws. The config seen on
     * the first successful call is the only one the instance ever uses, because later calls return
     * the cached instance.
     */
    public static PSCustomAdapterInterstitialAdListener getInstance() {
        try {
            ExternalFlowWCConfig externalFlowWCConfig = CustomAdapterController.getInstance().getCustomAdapterExternalFlowWCConfig();
            if (externalFlowWCConfig == null) return null;
            if (instance == null)
                instance = new PSCustomAdapterInterstitialAdListener(externalFlowWCConfig);
            return instance;
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: getInstance: error: " + e));
            return null;
        }
    }

    private void setMaxInterstitialListener(MaxInterstitialAdapterListener maxInterstitialListener) {
        this.maxInterstitialListener = maxInterstitialListener;
    }

    @Override
    void loadAdForPlacement(PlacementInfo placementInfo) {
        try {
            switch (placementInfo.getNetworkName()) {
                case "inmobi": {
                    InMobiAdsManager inMobiAdsManager = new InMobiAdsManager(currentWFRid);
                    boolean requestSent = inMobiAdsManager.loadInterstitialAd(placementInfo);
                    if (requestSent) liveRequests.add(new Pair(placementInfo, inMobiAdsManager));
                    break;
                }
                case "vungle": {
                    VungleAdsManager vungleAdsManager = new VungleAdsManager(currentWFRid);
                    boolean requestSent = vungleAdsManager.loadInterstitialAd(placementInfo);
                    if (requestSent) liveRequests.add(new Pair(placementInfo, vungleAdsManager));
                    break;
                }
                case "unity": {
                    UnityAdsManager unityAdsManager = new UnityAdsManager(currentWFRid);
                    boolean requestSent = unityAdsManager.loadInterstitialAd(placementInfo);
                    if (requestSent) liveRequests.add(new Pair(placementInfo, unityAdsManager));
                    break;
                }
                case "fyber": {
                    FyberAdsManager fyberAdsManager = new FyberAdsManager(currentWFRid);
                    boolean requestSent = fyberAdsManager.loadInterstitialAd(placementInfo);
                    if (requestSent) liveRequests.add(new Pair(placementInfo, fyberAdsManager));
                    break;
                }
                case "ironsource": {
                    IronSourceAdsManager ironSourceAdsManager = new IronSourceAdsManager(currentWFRid);
                    boolean requestSent = ironSourceAdsManager.loadInterstitialAd(placementInfo);
                    if (requestSent) liveRequests.add(new Pair(placementInfo, ironSourceAdsManager));
                    break;
                }
                case "chartboost": {
                    ChartboostAdsManager chartboostAdsManager = new ChartboostAdsManager(currentWFRid);
                    boolean requestSent = chartboostAdsManager.loadInterstitialAd(placementInfo);
                    if (requestSent) liveRequests.add(new Pair(placementInfo, chartboostAdsManager));
                    break;
                }
                case "gam": {
                    GoogleAdsManager googleAdsManager = new GoogleAdsManager(currentWFRid);
                    boolean requestSent = googleAdsManager.loadInterstitialAd(placementInfo);
                    if (requestSent) liveRequests.add(new Pair(placementInfo, googleAdsManager));
                    break;
                }
                default: {
                    new StringBuilder().append("mediation log: max: customAdapter: external: no valid network name: ")
                            .append(placementInfo.getNetworkName());
                }
            }
        } catch (Exception e) {
            new StringBuilder().append("mediation log: max: customAdapter: external: error in sending load request")
                    .append(e.getMessage());
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: loadAdForPlacement: error: " + e));
        }
    }

    public void onInterstitialAdClicked() {
        try {
            // Callbacks with no listener set, such as before a display or after a hide, are
            // dropped completely, including the base-class notification.
            if (maxInterstitialListener == null) return;
            maxInterstitialListener.onInterstitialAdClicked();
            super.onAdClicked();
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: onInterstitialAdClicked: error: " + e));
        }
    }

    public void onInterstitialAdDisplayFailed(MaxAdapterError error) {
        try {
            if (maxInterstitialListener == null) return;
            maxInterstitialListener.onInterstitialAdDisplayFailed(error);
            // Clearing the listener before notifying the base class means a repeated failure or
            // hide callback for the same show is ignored.
            setMaxInterstitialListener(null);
            super.onAdDisplayFailed(error);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: onInterstitialAdDisplayFailed: error: " + e));
        }
    }

    public void onInterstitialAdHidden() {
        try {
            if (maxInterstitialListener == null) return;
            maxInterstitialListener.onInterstitialAdHidden();
            // Once the ad is hidden, no further callback for this show reaches MAX.
            setMaxInterstitialListener(null);
            super.onAdHidden();
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: onInterstitialAdHidden: error: " + e));
        }
    }

    public void onInterstitialAdDisplayed(Bundle bundle) {
        try {
            if (maxInterstitialListener == null) return;
            // Records the shown network from currentShownRequest, which is the pair chosen in
            // processMaxDisplayRequest.
            ExternalCustomAdapterController.getInstance().setNetworkShown("interstitial", currentShownRequest.first.getNetworkName());
            // MAX gets the bundle overload only when the network supplied extra info.
            if (bundle == null) maxInterstitialListener.onInterstitialAdDisplayed();
            else maxInterstitialListener.onInterstitialAdDisplayed(bundle);
            super.onAdDisplayed();
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: onInterstitialAdDisplayed: error: " + e));
        }
    }

    public void onInterstitialAdLoadFailed(String psPlacementId, int cpm, long reqTime, String message) {
        // Tracks the elapsed time since reqTime together with the network's message, then notifies
        // the base class. No exception is caught here, so errors reach the caller.
        createRequestTrackingDetails(psPlacementId, cpm, MediationUtil.getTimeDifference(reqTime), message);
        super.onAdLoadFailed(psPlacementId);
    }

    public void onInterstitialAdLoaded(String psPlacementId, int cpm, long reqTime) {
        // Success uses the fixed tracking message "load_success".
        createRequestTrackingDetails(psPlacementId, cpm, MediationUtil.getTimeDifference(reqTime), "load_success");
        onAdLoaded(psPlacementId);
    }

    /**
     * Fails with AD_EXPIRED when nothing is loaded, when no request is picked, or when the pair
     * lacks a placement or a network. This method has no try/catch, so an exception from the show
     * or tracking calls propagates to MAX's caller.
     */
    public void processMaxDisplayRequest(MaxInterstitialAdapterListener maxInterstitialAdapterListener, String psPlacementId, String adUnitId) {
        if (loadedRequests.isEmpty()) {
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
            return;
        }
        Pair<PlacementInfo, NetworkInterface> cpmRequest = getMaxCpmLoadedRequest();
        if (cpmRequest == null) {
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
        } else if (cpmRequest.first != null && cpmRequest.second != null) {
            // The listener is stored before showInterstitialAd, so display callbacks raised by the
            // network can be forwarded.
            setMaxInterstitialListener(maxInterstitialAdapterListener);
            new StringBuilder().append("mediation log: max: customAdapter: external: interstitial: display request ")
                    .append(cpmRequest.first.getNetworkName());
            NetworkInterface network = cpmRequest.second;
            network.showInterstitialAd(cpmRequest.first.getPlacementId());
            // The pending destroy is cancelled so that the ad being shown is not torn down.
            cancelScheduledDestroy(cpmRequest);
            currentShownRequest = cpmRequest;
            // Removing the pair from loadedRequests keeps it from being picked again for a later
            // load or display.
            loadedRequests.remove(cpmRequest);
            double cpmForLoad = ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(psPlacementId);
            // Joins the ids with "@". For example, ad unit "u1", placement "p1", encoded id "e"
            // and network placement "n1" give "u1@p1@e@n1".
            reqTrackS = adUnitId + "@" + psPlacementId + "@" + getEncodedRequestIdForAdUnit(
                    adUnitId) + "@" + cpmRequest.first.getPlacementId();
            // Pairs the required CPM with the network's CPM, in that order.
            reqTrackF = cpmForLoad + "@" + cpmRequest.first.getCpm();
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName,
                    "view_request", cpmRequest.first.getNetworkName(), "", "", reqTrackS);
        } else {
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
        }
    }

    /**
     * Returns true only after MAX has been told the ad loaded. Every other path reports a failure
     * to MAX and returns false.
     */
    public boolean processMaxLoadRequest(MaxInterstitialAdapterListener maxInterstitialAdapterListener, String psPlacementId, String adUnitId) {
        try {
            String msg = "mediation log: customAdapter: external: received load request from max for ps placement id: " + psPlacementId;
            // The CPM that the network's bid must reach for this MAX placement id.
            double cpmForLoad = ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(psPlacementId);
            Pair<PlacementInfo, NetworkInterface> cpmRequest = getMaxCpmLoadedRequest();
            if (cpmRequest == null) {
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                return false;
            }
            PlacementInfo placementInfo = cpmRequest.first;
            if (placementInfo == null) {
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                return false;
            }
            // Each acknowledged load claims one loaded request. With 2 loaded and 2 already
            // acknowledged, a third MAX load request gets NO_FILL even when its CPM would pass.
            if (adUnitsLoadAcknowledged.size() >= loadedRequests.size()) {
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                return false;
            }
            // An equal CPM passes: 2.0 against a required 2.0 succeeds, while 1.9 fails.
            if (placementInfo.getCpm() >= cpmForLoad) {
                new StringBuilder().append("mediation log: customAdapter: external: returning ad load success: ")
                        .append(placementInfo.getCpm()).append(" ").append(cpmForLoad).append(" ")
                        .append(placementInfo.getPlacementId()).append(" ").append(placementInfo.getNetworkName());
                Bundle extraInfo = cpmRequest.second.getExtraInfo();
                if (extraInfo != null) maxInterstitialAdapterListener.onInterstitialAdLoaded(extraInfo);
                else maxInterstitialAdapterListener.onInterstitialAdLoaded();
                // Recording the acknowledgement counts toward the limit checked above, and
                // destroyRequest later removes it.
                adUnitsLoadAcknowledged.add(cpmRequest);
                sendLoadMaxSuccessTracking(adUnitId, psPlacementId, cpmRequest);
                return true;
            } else {
                new StringBuilder().append("mediation log: customAdapter: external: returning ad load fail: ")
                        .append(placementInfo.getCpm()).append(" ").append(cpmForLoad).append(" ")
                        .append(placementInfo.getPlacementId()).append(" ").append(placementInfo.getNetworkName());
                maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL);
                return false;
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: processMaxLoadRequest: error: " + e));
            // An exception gives INTERNAL_ERROR instead of NO_FILL and falls through to return
            // false.
            maxInterstitialAdapterListener.onInterstitialAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
        }
        return false;
    }

    @Override
    synchronized boolean destroyRequest(Pair<PlacementInfo, NetworkInterface> cpmRequest, boolean isPlayable, String pctDetails) {
        if (cpmRequest == null) return false;
        try {
            new StringBuilder().append("mediation log: max: customAdapter: external: Interstitial: Destroying request: ")
                    .append(cpmRequest.first.getPlacementId());
            Activity curAct = CustomAdapterController.getInstance().getActivity();
            long beforeFlush = -1;
            // Available memory is sampled only for playable requests, so the extra work and the
            // tracking happen only in that case.
            if (isPlayable)
                beforeFlush = DeviceInfo.getAvailableMemory(curAct);
            cpmRequest.second.destroyInterstitial();
            liveRequests.remove(cpmRequest);
            loadedRequests.remove(cpmRequest);
            cancelScheduledDestroy(cpmRequest);
            // The pair is removed from all three collections and its scheduled destroy is
            // cancelled, so no stale reference is left to be shown, acknowledged or destroyed
            // again.
            adUnitsLoadAcknowledged.remove(cpmRequest);
            if (isPlayable) {
                long afterFlush = DeviceInfo.getAvailableMemory(curAct);
                String bidP = String.valueOf(cpmRequest.first.getCpm());
                // Reports memory before and after the flush joined by "@". For example, readings
                // of 100 and 140 give "100@140".
                String bidS = beforeFlush + "@" + afterFlush;
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName,
                        "ad_flushed", cpmRequest.first.getNetworkName(), bidP, bidS, pctDetails);
            }
            return true;
        } catch (Exception e) {
            new StringBuilder().append("mediation log: max: customAdapter: external: Exception while destroying request: ")
                    .append(e.getMessage());
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: interstitial: destroyRequest: error: " + e));
        }
        return false;
    }
}

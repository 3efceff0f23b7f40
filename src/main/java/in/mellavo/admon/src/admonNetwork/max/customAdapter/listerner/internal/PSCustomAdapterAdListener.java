/*
 * Gives the internal-flow ad listeners two shared steps. On a load, it marks the controller's
 * request for the MAX ad unit as loaded and tracks "load" with the placement's configured cpm. On
 * a failure, it tracks "load_fail". Both send through CustomAdapterController under
 * "ps_custom_adapter_internal" and log, rather than throw, any error, so a tracking failure never
 * reaches the listener callback.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.common.Analytics;

/**
 * Shared part of the internal-flow (PS Custom Network) wrapper listeners: the one load outcome of
 * a MAX request is recorded against the request and tracked.
 */
public abstract class PSCustomAdapterAdListener {

    public PSCustomAdapterAdListener() {
    }

    /**
     * One network loaded for the request: the request is marked loaded and "load" is tracked with
     * the configured cpm of that network's placement.
     */
    protected void handleAdLoadSuccess(String adTypeTrackingName, int requestId, String maxAdUnitId, String psPlacementId,
                                       String network, String networkPlacementId) {
        try {
            CustomAdapterController controller = CustomAdapterController.getInstance();
            // Marked before the placement lookup and the tracking, so the request counts as loaded
            // even if those later steps throw.
            controller.markInternalFlowRequestLoaded(maxAdUnitId, requestId);

            PlacementInfo placementInfo;
            // A null adTypeTrackingName throws here from the switch and ends in the catch, after
            // the mark above. Every name other than "banner" and "interstitial", "w2e" included,
            // uses the video placements.
            switch (adTypeTrackingName) {
                case "banner":
                    placementInfo = controller.getIFBannerPlacementInfoForPSPlacementIdAndNetwork(psPlacementId, network);
                    break;
                case "interstitial":
                    placementInfo = controller.getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork(psPlacementId, network);
                    break;
                default:
                    placementInfo = controller.getIFVideoPlacementInfoForPSPlacementIdAndNetwork(psPlacementId, network);
                    break;
            }
            // When no placement matches this ps placement id and network, the event is still sent,
            // with an empty cpm.
            String cpm = placementInfo != null ? String.valueOf(placementInfo.getCpm()) : "";
            controller.sendPSCustomAdapterTracking("ps_custom_adapter_internal", adTypeTrackingName, "load", network,
                    cpm, String.valueOf(requestId), maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementId);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: internal: handleAdLoadSuccess: error: " + e));
        }
    }

    /**
     * No network loaded for the request before the failure went to MAX.
     */
    protected void handleAdLoadFail(String maxAdUnitId, String psPlacementId) {
        try {
            // The ad type comes from the listener's subclass here, while the success path takes it
            // as an argument.
            CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_internal", getAdTypeTrackingName(),
                    "load_fail", "", "", "", maxAdUnitId + "@" + psPlacementId);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: internal: handleAdLoadFail: error: " + e));
        }
    }

    /**
     * "banner", "interstitial" or "w2e", from the listener's class.
     */
    private String getAdTypeTrackingName() {
        if (this instanceof PSCustomAdapterBannerAdListener) return "banner";
        if (this instanceof PSCustomAdapterInterstitialAdListener) return "interstitial";
        // Any subclass that is neither the banner nor the interstitial listener counts as "w2e".
        return "w2e";
    }
}

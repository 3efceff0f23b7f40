/*
 * Banner ads for an AppLovin MAX custom adapter: per-network managers load banners into the base
 * class's request collections, and MAX load requests receive the request returned by
 * getMaxCpmLoadedRequest when its CPM meets the floor for the placement id. After a hand-off, the
 * stored MAX listener receives the banner's click, display, expand and collapse events, and most
 * are also passed to base-class handlers. One instance is created lazily, only once the controller
 * exposes an external-flow config. processMaxLoadRequest must succeed before display events are
 * forwarded, because the event methods return early while no MAX listener is stored.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;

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

public class PSCustomAdapterBannerAdListener extends PSCustomAdapterAdListener {
    /**
     * Built once and then reused, so it stays bound to the banner config read when it was first
     * created.
     */
    private static PSCustomAdapterBannerAdListener instance;

    /**
     * Set only when an ad is handed to MAX, and cleared on collapse or display failure, so later
     * view events are dropped until the next hand-off.
     */
    private MaxAdViewAdapterListener maxAdViewListener = null;

    /**
     * The banner waterfall config is copied into the base field that the base class reads.
     */
    PSCustomAdapterBannerAdListener(ExternalFlowWCConfig wcConfig) {
        super("banner");
        this.currentWFConfig = wcConfig.getBannerConfig();
    }

    /**
     * Returns null whenever the controller's config is null, even if an instance already exists,
     * and also when an exception is thrown, so callers must null-check.
     */
    public static PSCustomAdapterBannerAdListener getInstance() {
        try {
            ExternalFlowWCConfig customAdapterExternalFlowWCConfig = CustomAdapterController.getInstance().getCustomAdapterExternalFlowWCConfig();
            if (customAdapterExternalFlowWCConfig != null) {
                if (instance == null) {
                    instance = new PSCustomAdapterBannerAdListener(customAdapterExternalFlowWCConfig);
                }
                return instance;
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: getInstance: error: " + e));
        }
        return null;
    }

    private void setMaxAdViewListener(MaxAdViewAdapterListener maxAdViewListener) {
        this.maxAdViewListener = maxAdViewListener;
    }

    @Override
    void loadAdForPlacement(PlacementInfo placementInfo) {
        try {
            String adNetworkName = placementInfo.getNetworkName();
            switch (adNetworkName) {
                case "inmobi":
                    InMobiAdsManager inMobiAdsManager = new InMobiAdsManager(currentWFRid);
                    if (inMobiAdsManager.loadAdViewAd(placementInfo))
                        liveRequests.add(new Pair<>(placementInfo, inMobiAdsManager));
                    break;
                case "vungle":
                    VungleAdsManager vungleAdsManager = new VungleAdsManager(currentWFRid);
                    if (vungleAdsManager.loadAdViewAd(placementInfo))
                        liveRequests.add(new Pair<>(placementInfo, vungleAdsManager));
                    break;
                case "unity":
                    UnityAdsManager unityAdsManager = new UnityAdsManager(currentWFRid);
                    if (unityAdsManager.loadAdViewAd(placementInfo))
                        liveRequests.add(new Pair<>(placementInfo, unityAdsManager));
                    break;
                case "fyber":
                    FyberAdsManager fyberAdsManager = new FyberAdsManager(currentWFRid);
                    if (fyberAdsManager.loadAdViewAd(placementInfo))
                        liveRequests.add(new Pair<>(placementInfo, fyberAdsManager));
                    break;
                case "ironsource":
                    IronSourceAdsManager ironSourceAdsManager = new IronSourceAdsManager(currentWFRid);
                    if (ironSourceAdsManager.loadAdViewAd(placementInfo))
                        liveRequests.add(new Pair<>(placementInfo, ironSourceAdsManager));
                    break;
                case "chartboost":
                    ChartboostAdsManager chartboostAdsManager = new ChartboostAdsManager(currentWFRid);
                    if (chartboostAdsManager.loadAdViewAd(placementInfo))
                        liveRequests.add(new Pair<>(placementInfo, chartboostAdsManager));
                    break;
                case "gam":
                    GoogleAdsManager googleAdsManager = new GoogleAdsManager(currentWFRid);
                    if (googleAdsManager.loadAdViewAd(placementInfo))
                        liveRequests.add(new Pair<>(placementInfo, googleAdsManager));
                    break;
                default: {
                    new StringBuilder().append("mediation log: max: customAdapter: external: default request").append(placementInfo.getNetworkName());
                }
            }
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: loadAdForPlacement: error: " + e));
        }
        return;
    }

    /**
     * MAX is notified before the base handler. With no stored listener, neither of them runs.
     */
    public void onAdViewAdClicked() {
        try {
            if (maxAdViewListener == null) {
                return;
            }
            maxAdViewListener.onAdViewAdClicked();
            super.onAdClicked();
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: onAdViewAdClicked: error: " + e));
        }
        return;
    }

    /**
     * The listener is cleared before onAdHidden, so any event that arrives later is ignored until
     * MAX takes another ad.
     */
    public void onAdViewAdCollapsed() {
        try {
            if (maxAdViewListener == null) {
                return;
            }
            maxAdViewListener.onAdViewAdCollapsed();
            setMaxAdViewListener(null);
            super.onAdHidden();
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: onAdViewAdCollapsed: error: " + e));
        }
    }

    /**
     * Like collapse, this ends forwarding for the current ad before the base class handles the
     * failure.
     */
    public void onAdViewAdDisplayFailed(MaxAdapterError error) {
        try {
            if (maxAdViewListener == null) {
                return;
            }
            maxAdViewListener.onAdViewAdDisplayFailed(error);
            setMaxAdViewListener(null);
            super.onAdDisplayFailed(error);
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: onAdViewAdDisplayFailed: error: " + e));
        }
    }

    public void onAdViewAdDisplayed() {
        try {
            if (maxAdViewListener == null) {
                return;
            }
            maxAdViewListener.onAdViewAdDisplayed();
            super.onAdDisplayed();
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: onAdViewAdDisplayed: error: " + e));
        }
        return;
    }

    /**
     * Unlike the other events, this one has no try/catch and no base-class call.
     */
    public void onAdViewAdExpanded() {
        if (maxAdViewListener == null) {
            return;
        }
        maxAdViewListener.onAdViewAdExpanded();
    }

    /**
     * Records tracking with the elapsed time since startTime and the network's error message,
     * without touching the MAX listener.
     */
    public void onAdViewAdLoadFailed(String psPlacementId, int attemptNumber, long startTime, MaxAdapterError error) {
        createRequestTrackingDetails(psPlacementId, attemptNumber, MediationUtil.getTimeDifference(startTime), error.getMessage());
        super.onAdLoadFailed(psPlacementId);
    }

    /**
     * Tracks the elapsed load time with the status "load_success" before the base class marks the
     * placement as loaded.
     */
    public void onAdViewAdLoaded(String psPlacementId, int attemptNumber, long startTime) {
        createRequestTrackingDetails(psPlacementId, attemptNumber, MediationUtil.getTimeDifference(startTime), "load_success");
        onAdLoaded(psPlacementId);
    }

    /**
     * Returns true only when an ad was handed over, and every false path reports a MAX error
     * first. For example, a floor of 1.5 and a candidate CPM of 2.0 gives success, while 1.2 gives
     * NO_FILL; an equal CPM passes.
     */
    public boolean  processMaxLoadRequest(MaxAdViewAdapterListener maxAdViewAdapterListener, String psPlacementId, String maxAdUnitId) {
        try {
            boolean result = false;
            new StringBuilder().append("mediation log: CustomAdapter: External: received load request from max for ps placement id: ").append(psPlacementId);

            // The floor is looked up per ps placement id, not per MAX ad unit.
            double minCpmAccepted = ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(psPlacementId);

            Pair<PlacementInfo, NetworkInterface> requestPlacement = getMaxCpmLoadedRequest();
            // A missing candidate, or a pair with a null member, is treated as no fill.
            if (requestPlacement == null) {
                maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                return result;
            } else if (requestPlacement.first == null || requestPlacement.second == null) {
                maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
                return result;
            }

            PlacementInfo placementInfo = requestPlacement.first;

            // If the candidate falls below the floor it stays where it is, and no request is
            // destroyed.
            if (placementInfo.getCpm() >= minCpmAccepted) {
                String msgS = placementInfo.getCpm() + " " + minCpmAccepted + " " + placementInfo.getPlacementId() + " " + placementInfo.getNetworkName();
                new StringBuilder().append("mediation log: CustomAdapter: external: returning ad load success: ").append(msgS);
                // A null view fails with AD_NOT_READY but leaves the request in its collections,
                // so a later call can pick it again.
                View adView = requestPlacement.second.getBannerView();
                if (adView == null) {
                    maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.AD_NOT_READY);
                    return result;
                }

                // The previously shown banner is destroyed without memory tracking before the new
                // one replaces it. On the first hand-off currentShownRequest is null, and
                // destroyRequest simply returns false.
                destroyRequest(currentShownRequest, false, "");
                ExternalCustomAdapterController.getInstance().setNetworkShown("banner", placementInfo.getNetworkName());
                // Stored before MAX is told of the load, so callbacks that follow the load reach
                // MAX.
                setMaxAdViewListener(maxAdViewAdapterListener);

                // Network extras are passed along only when the manager supplies a bundle.
                Bundle extraInfo = requestPlacement.second.getExtraInfo();
                if (extraInfo != null) {
                    maxAdViewAdapterListener.onAdViewAdLoaded(adView, extraInfo);
                } else {
                    maxAdViewAdapterListener.onAdViewAdLoaded(adView);
                }

                // Cancelling the scheduled destroy keeps the handed-over view alive. Removing the
                // request from loadedRequests stops it from being handed out a second time.
                cancelScheduledDestroy(requestPlacement);
                adUnitsLoadAcknowledged.add(requestPlacement);
                currentShownRequest = requestPlacement;
                loadedRequests.remove(requestPlacement);
                reqTrackS = maxAdUnitId + "@" + psPlacementId + "@" + getEncodedRequestIdForAdUnit(maxAdUnitId) + "@" + requestPlacement.first.getPlacementId();
                reqTrackF = minCpmAccepted + "@" + requestPlacement.first.getCpm();
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "view_request", requestPlacement.first.getNetworkName(), "", "", reqTrackS);
                sendLoadMaxSuccessTracking(maxAdUnitId, psPlacementId, requestPlacement);

                result = true;
            } else {
                new StringBuilder().append("mediation log: CustomAdapter: External: returning ad load fail: ").append(placementInfo.getCpm()).append(" ").append(minCpmAccepted);
                maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL);
            }
            return result;
        } catch(Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: processMaxLoadRequest: error: " + e));
            // Any exception is still reported to MAX, here as INTERNAL_ERROR, so the load call
            // always gets an answer.
            maxAdViewAdapterListener.onAdViewAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
            return false;
        }
    }

    /**
     * Covers only inmobi, vungle and unity; other networks return null. A manager of the wrong
     * type throws a ClassCastException, which is logged and also yields null.
     */
    private View getAdViewForRequest(Pair<PlacementInfo, Object> pair) {
        try {
            View adView = null;
            String adNetworkName = pair.first.getNetworkName();
            switch (adNetworkName) {
                case "inmobi":
                    InMobiAdsManager inMobiAdsManager = (InMobiAdsManager) pair.second;
                    adView = inMobiAdsManager.getBannerView();
                    break;
                case "vungle":
                    adView = ((VungleAdsManager) pair.second).getBannerView();
                    break;
                case "unity":
                    adView = ((UnityAdsManager) pair.second).getBannerView();
                    break;
            }
            return adView;
        } catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: getAdViewForRequest: error: " + e));
        }
        return null;
    }

    /**
     * Forwards to the network of the ad currently shown, and does nothing when no ad has been
     * handed over.
     */
    public void sendBannerShowCall() {
        if (currentShownRequest != null)
            ((NetworkInterface)currentShownRequest.second).sendBannerShowCall();
    }

    @Override
    synchronized boolean destroyRequest(Pair<PlacementInfo, NetworkInterface> pair, boolean flushMemory, String flushDetails) {
        if (pair == null) {
            return false;
        }

        try {
            new StringBuilder().append("mediation log: max: customAdapter: external: banner: Destroying request: ").append(pair.first.getPlacementId());

            Activity activity = CustomAdapterController.getInstance().getActivity();

            // -1 marks "not sampled"; it is read only when flushMemory is true, in which case it
            // has been replaced.
            long memoryBefore = -1;
            if (flushMemory)
                memoryBefore = DeviceInfo.getAvailableMemory(activity);

            // The network's banner is destroyed first, and the request is then removed from every
            // base-class collection and its scheduled destroy is cancelled.
            pair.second.destroyBanner();

            liveRequests.remove(pair);
            loadedRequests.remove(pair);
            cancelScheduledDestroy(pair);

            adUnitsLoadAcknowledged.remove(pair);

            // With flushing on, available memory is sampled before and after the destroy and sent
            // as "before@after" with the CPM and the caller's flushDetails.
            if (flushMemory) {
                long memoryAfter = DeviceInfo.getAvailableMemory(activity);
                String cpm = String.valueOf(pair.first.getCpm());
                String memorySts = memoryBefore + "@" + memoryAfter;
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "ad_flushed", pair.first.getNetworkName(), cpm, memorySts, flushDetails);
            }
        } catch (Exception e) {
            new StringBuilder().append("mediation log: max: customAdapter: external: Exception while destroying request: ").append(e.getMessage());
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: banner: destroyRequest: error: " + e));
            return false;
        }

        return true;
    }
}

/*
 * Connects rewarded ads from several external ad networks to AppLovin MAX's custom adapter flow
 * through one shared listener instance. loadAdForPlacement starts a network load and keeps each
 * started request in liveRequests. The network calls onRewardedAdLoaded or onRewardedAdLoadFailed,
 * which record tracking and hand off to the superclass. When MAX asks to load,
 * processMaxLoadRequest compares the best loaded request's cpm against the placement's cpm
 * criteria. When MAX asks to show, processMaxDisplayRequest plays that ad and stores MAX's
 * listener, and network callbacks are forwarded to that listener until the ad is hidden or fails
 * to display.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.external;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;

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

/**
 * Only the MAX listener from the latest display request is kept, so a single rewarded ad can
 * forward callbacks at a time.
 */
public class PSCustomAdapterRewardedAdListener extends PSCustomAdapterAdListener {

    /**
     * Created on the first getInstance call that finds a config, and reused after that.
     */
    private static PSCustomAdapterRewardedAdListener instance;
    /**
     * Set in processMaxDisplayRequest and cleared once the ad is hidden or fails to display. Every
     * callback below returns early while it is null.
     */
    private MaxRewardedAdapterListener maxRewardedListener;

    /**
     * Uses the "w2e" tag, the same tag passed to setNetworkShown, and takes the waterfall settings
     * from the video part of the external-flow config.
     */
    PSCustomAdapterRewardedAdListener(ExternalFlowWCConfig wc){
        super("w2e");
        currentWFConfig = wc.getVideoConfig();
    }

    /**
     * Returns null when the controller has no external-flow config or when an exception is thrown.
     * Once the instance exists, a later config only passes the null check and does not change the
     * instance.
     */
    public static PSCustomAdapterRewardedAdListener getInstance() {
        try {
            ExternalFlowWCConfig wc = CustomAdapterController.getInstance().getCustomAdapterExternalFlowWCConfig();
            if(wc == null)
                return null;
            if(instance==null)
                instance = new PSCustomAdapterRewardedAdListener(wc);
            return instance;
        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: getInstance: error: " +  e));
        }
        return null;
    }

    private void setMaxRewardedListener(MaxRewardedAdapterListener l){
        maxRewardedListener = l;
    }

    @Override
    void loadAdForPlacement(PlacementInfo p) {

        try {

            // Each case builds a fresh manager bound to the current waterfall request id. The
            // request is added to liveRequests only when the manager reports that the load
            // started. An unknown network name leaves liveRequests unchanged, and failures are
            // logged rather than thrown.
            switch (p.getNetworkName()){

                case "inmobi" :
                    InMobiAdsManager inMobiAdsManager = new InMobiAdsManager(currentWFRid);
                    boolean inmobiLoadResult = inMobiAdsManager.loadRewardedAd(p);
                    if(inmobiLoadResult)
                        liveRequests.add(new Pair<>(p, inMobiAdsManager));
                    break;

                case "vungle" :
                    VungleAdsManager vungleAdsManager = new VungleAdsManager(currentWFRid);
                    boolean vungleLoadResult = vungleAdsManager.loadRewardedAd(p);
                    if(vungleLoadResult)
                        liveRequests.add(new Pair<>(p, vungleAdsManager));
                    break;

                case "unity":
                    UnityAdsManager unityAdsManager = new UnityAdsManager(currentWFRid);
                    boolean unityLoadResult = unityAdsManager.loadRewardedAd(p);
                    if(unityLoadResult)
                        liveRequests.add(new Pair<>(p, unityAdsManager));
                    break;

                case "fyber":
                    FyberAdsManager fyberAdsManager = new FyberAdsManager(currentWFRid);
                    boolean fyberLoadResult = fyberAdsManager.loadRewardedAd(p);
                    if(fyberLoadResult)
                        liveRequests.add(new Pair<>(p, fyberAdsManager));
                    break;

                case "ironsource":
                    IronSourceAdsManager ironSourceAdsManager = new IronSourceAdsManager(currentWFRid);
                    boolean ironsourceLoadResult = ironSourceAdsManager.loadRewardedAd(p);
                    if(ironsourceLoadResult)
                        liveRequests.add(new Pair<>(p, ironSourceAdsManager));
                    break;

                case "chartboost":
                    ChartboostAdsManager chartboostAdsManager = new ChartboostAdsManager(currentWFRid);
                    boolean chartboostLoadResult = chartboostAdsManager.loadRewardedAd(p);
                    if(chartboostLoadResult)
                        liveRequests.add(new Pair<>(p, chartboostAdsManager));
                    break;

                case "gam":
                    GoogleAdsManager googleAdsManager = new GoogleAdsManager(currentWFRid);
                    boolean gamLoadResult = googleAdsManager.loadRewardedAd(p);
                    if(gamLoadResult)
                        liveRequests.add(new Pair<>(p, googleAdsManager));
                    break;

                default:
                    StringBuilder sb = new StringBuilder();
                    sb.append("mediation log: max: customAdapter: external: ");
                    sb.append("no valid network in load request ");
                    sb.append(p.getNetworkName());

                    break;

            }

        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: loadAdForPlacement: error: " +  e));
        }


    }

    /**
     * Records the network of currentShownRequest as shown, so it depends on
     * processMaxDisplayRequest having set that field first.
     */
    public void onRewardedAdDisplayed(Bundle extraInfo) {

        try {

            if(maxRewardedListener == null)
                return;

            ExternalCustomAdapterController.getInstance().setNetworkShown("w2e", currentShownRequest.first.getNetworkName());

            // The network may supply no extras, in which case MAX gets the overload without a
            // Bundle.
            if(extraInfo==null)
                maxRewardedListener.onRewardedAdDisplayed();
            else
                maxRewardedListener.onRewardedAdDisplayed(extraInfo);
            super.onAdDisplayed();

        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdDisplayed: error: " +  e));
        }
    }

    public void onRewardedAdHidden() {

        try {

            if(maxRewardedListener == null)
                return;

            maxRewardedListener.onRewardedAdHidden();
            // Clearing the listener after MAX hears the hide makes any later callbacks from the
            // same ad return early.
            setMaxRewardedListener(null);
            super.onAdHidden();

        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdHidden: error: " +  e));
        }

    }

    public void onUserRewarded() {

        if(maxRewardedListener == null)
            return;
        // MAX gets its default reward and not an amount reported by the network.
        maxRewardedListener.onUserRewarded(MaxRewardImpl.createDefault());

    }


    public void onRewardedAdClicked() {

        try {

            if(maxRewardedListener == null)
                return;
            maxRewardedListener.onRewardedAdClicked();
            super.onAdClicked();

        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdClicked: error: " +  e));
        }

    }

    public void onRewardedAdDisplayFailed(MaxAdapterError maxAdapterError) {

        try {
            if(maxRewardedListener == null)
                return;
            maxRewardedListener.onRewardedAdDisplayFailed(maxAdapterError);
            // As with a hide, a display failure ends this ad, so the listener is dropped before
            // the superclass handles the failure.
            setMaxRewardedListener(null);
            super.onAdDisplayFailed(maxAdapterError);

        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: onRewardedAdDisplayFailed: error: " +  e));
        }

    }

    /**
     * Video completion is not forwarded to MAX, because the reward is delivered only through
     * onUserRewarded.
     */
    public void onRewardedAdVideoCompleted() { }

    /**
     * Load time is the difference that MediationUtil.getTimeDifference computes from startingTime,
     * and it is tracked with the "load_success" outcome.
     */
    public void onRewardedAdLoaded(String networkName, int cpm, long startingTime) {
        createRequestTrackingDetails(networkName, cpm, MediationUtil.getTimeDifference(startingTime), "load_success");
        onAdLoaded(networkName);
    }

    /**
     * The caller's failureType is tracked in place of "load_success" before the superclass handles
     * the failure.
     */
    public void onRewardedAdLoadFailed(String networkName, int cpm, long startingTime, String failureType) {
        createRequestTrackingDetails(networkName,cpm, MediationUtil.getTimeDifference(startingTime), failureType);
        super.onAdLoadFailed(networkName);
    }


    /**
     * An empty loaded set, no chosen request, or a chosen pair with a null half all fail the
     * display with AD_EXPIRED and leave the stored listener untouched.
     */
    public void processMaxDisplayRequest(MaxRewardedAdapterListener maxRewardedAdapterListener, String psPlacementId, String maxAdUnitId) {

        if(loadedRequests.isEmpty()) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
            return;
        }

        Pair<PlacementInfo, NetworkInterface> r = getMaxCpmLoadedRequest();

        if(r == null) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
            return;
        }

        if(r.first == null || r.second==null) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
            return;
        }

        // The listener is stored before showRewardedAd runs, so display callbacks raised during
        // the show reach MAX instead of being dropped by the null checks.
        setMaxRewardedListener(maxRewardedAdapterListener);

        StringBuilder sb = new StringBuilder();
        sb.append("mediation log: max: customAdapter: external: Rewarded: Display request ");
        sb.append(r.first.getNetworkName());

        r.second.showRewardedAd(r.first.getPlacementId());
        // Cancelling the scheduled destroy keeps the ad that is now on screen from being torn
        // down. Removing it from loadedRequests keeps it from being chosen again or counted in the
        // next load request.
        cancelScheduledDestroy(r);
        currentShownRequest = r;
        loadedRequests.remove(r);

        // The same cpm criteria used to accept the load is tracked with the request, so the view
        // event records both the criteria and the placement's actual cpm.
        double criteria = ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(psPlacementId);
        // tracking details: ad unit @ ps placement @ encoded request id @ network placement, then both cpms
        reqTrackS = maxAdUnitId + "@" + psPlacementId + "@" + getEncodedRequestIdForAdUnit(maxAdUnitId) + "@" + r.first.getPlacementId();
        // Holds the criteria first, then the shown placement's cpm, joined with "@".
        reqTrackF = criteria + "@" + r.first.getCpm();
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "view_request", r.first.getNetworkName(), "", "", reqTrackS);

    }

    /**
     * Returns true only when MAX was told the ad loaded. Every false path first calls
     * onRewardedAdLoadFailed, with NO_FILL or with INTERNAL_ERROR on an exception.
     */
    public boolean processMaxLoadRequest(MaxRewardedAdapterListener maxRewardedAdapterListener, String psPlacementId, String adUnitId) {

        try {

            StringBuilder sb = new StringBuilder();
            sb.append("mediation log: customAdapter: external: ");
            sb.append("received load request from max for ps placement id: ");
            sb.append(psPlacementId);

            double criteria = ExternalCustomAdapterController.getInstance().getCpmForPsPlacementId(psPlacementId);


            Pair<PlacementInfo, NetworkInterface> r = getMaxCpmLoadedRequest();

            if(r == null) {
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
                return false;
            }

            PlacementInfo currrentRequest = r.first;

            if(currrentRequest == null) {
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
                return false;
            }

            // Each loaded request can back only one MAX load acknowledgement. For example, with 2
            // loaded and 2 acknowledged the check at 291 gives NO_FILL, but with 3 loaded it goes
            // on to the cpm test.
            int liveRequestCount = loadedRequests.size();
            int loadAchnowledgedCount = adUnitsLoadAcknowledged.size();

            if(loadAchnowledgedCount >= liveRequestCount) {
                maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);
                return  false;
            }

            // The comparison is inclusive. With criteria 3.5, a cpm of 3.5 or 4 reports a load,
            // while a cpm of 3 falls through to the NO_FILL call after the else.
            if(currrentRequest.getCpm() >= criteria) {

                sb = new StringBuilder();
                sb.append("mediation log: CustomAdapter: external: returning ad load success: ");
                sb.append(currrentRequest.getCpm());
                sb.append(" ");
                sb.append(criteria);
                sb.append(" ");
                sb.append(currrentRequest.getPlacementId());
                sb.append(" ");
                sb.append(currrentRequest.getNetworkName());


                NetworkInterface n = r.second;
                // Network-supplied extras are passed to MAX when present, and otherwise the
                // overload without a Bundle is used.
                Bundle extras = n.getExtraInfo();
                if(extras != null)
                    maxRewardedAdapterListener.onRewardedAdLoaded(extras);
                else
                    maxRewardedAdapterListener.onRewardedAdLoaded();

                // Counting the request as acknowledged feeds the limit checked above, and
                // destroyRequest removes it again.
                adUnitsLoadAcknowledged.add(r);
                sendLoadMaxSuccessTracking(adUnitId, psPlacementId, r);
                return true;
            }
            else {
                sb = new StringBuilder();
                sb.append("mediation log: customAdapter: external: returning ad load fail: ");
                sb.append(currrentRequest.getCpm());
                sb.append(" ");
                sb.append(criteria);
                sb.append(" ");
                sb.append(currrentRequest.getPlacementId());
                sb.append(" ");
                sb.append(currrentRequest.getNetworkName());

            }

            maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL);

        }
        catch (Exception e) {
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: processMaxLoadRequest: error: " +  e));
            maxRewardedAdapterListener.onRewardedAdLoadFailed(MaxAdapterError.INTERNAL_ERROR);
        }
        return false;
    }

    /**
     * Synchronized so that concurrent destroys cannot interleave their removals from the shared
     * collections. Returns false for a null pair or when any step throws.
     */
    @Override
    synchronized boolean destroyRequest(Pair<PlacementInfo, NetworkInterface> r, boolean trackAdFlushed, String trackingDetails) {

        if(r == null)
            return false;

        try {

            StringBuilder sb = new StringBuilder();
            sb.append("mediation log: max: customAdapter: external: ");
            sb.append("rewarded: Destroying request: ");
            sb.append(r.first.getPlacementId());

            Activity activity = CustomAdapterController.getInstance().getActivity();
            // Stays -1 unless flush tracking is on, because only then are memory readings taken
            // before and after the destroy.
            long memoryAtDestroy = -1;
            if(trackAdFlushed)
                memoryAtDestroy = DeviceInfo.getAvailableMemory(activity);
            NetworkInterface n = r.second;
            // The network ad is destroyed before the pair is removed from liveRequests,
            // loadedRequests, the scheduled destroys and the acknowledged set, so no collection
            // keeps a request whose ad is gone.
            n.destroyRewarded();

            liveRequests.remove(r);
            loadedRequests.remove(r);
            cancelScheduledDestroy(r);
            adUnitsLoadAcknowledged.remove(r);

            if(trackAdFlushed) {
                long memoryAfterDestroy = DeviceInfo.getAvailableMemory(activity);
                String cpm =  String.valueOf(r.first.getCpm()) ;
                // Reports available memory as the reading before the destroy, then "@", then the
                // reading after it, so the two can be compared to see the effect of the flush.
                String memoryUsage = memoryAtDestroy + "@" + memoryAfterDestroy;
                CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_external", adTypeTrackingName, "ad_flushed", r.first.getNetworkName(), cpm, memoryUsage, trackingDetails);
            }

            return true;
        }
        catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("mediation log: max: customAdapter: external: ");
            sb.append("Exception while destroying request: ");
            sb.append(e.getMessage());
            Analytics.logException(new Exception("mediation log: max: customAdapter: external: rewarded: destroyRequest: error: " +  e));
        }

        return false;
    }



}

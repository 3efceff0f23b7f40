package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.InternalCustomAdapterController;

/**
 * Forwards one rewarded request's events to the max listener and tracks them. Each instance is
 * bound to one requestId, and its load flags are never reset, so it reports at most one load
 * result.
 */
public class PSCustomAdapterRewardedAdListener extends PSCustomAdapterAdListener {

    MaxRewardedAdapterListener listener;

    final String psPlacementId;
    final String maxAdUnitId;
    final int requestId;

    /**
     * max wants only one load or load failed call per request.
     * these variables keep the status already sent to max, and load failed is sent only after 3 failures
     * unless the caller asks to skip the fail count.
     */
    boolean videoLoaded;
    boolean videoLoadFailed;
    int videoLoadFailCount;
    String networkPlacementIdLoaded;
    String networkLoaded;

    public PSCustomAdapterRewardedAdListener(MaxRewardedAdapterListener listener, String psPlacementId, String maxAdUnitId, int requestId) {
        super();
        this.listener = listener;
        this.psPlacementId = psPlacementId;
        this.maxAdUnitId = maxAdUnitId;
        this.requestId = requestId;

        videoLoaded = false;
        videoLoadFailed = false;
        videoLoadFailCount = 0;
        networkPlacementIdLoaded = "";
        networkLoaded = "";
    }

    public String getNetworkLoaded() {
        return networkLoaded;
    }

    public String getPlacementIdLoaded() {
        return networkPlacementIdLoaded;
    }

    public void onRewardedAdVideoStarted() {

    }

    public void onRewardedAdVideoCompleted() {

    }

    public void onRewardedAdClicked() {
        if(listener == null) {
            return;
        }

        /**
         * call max listener
         */
        listener.onRewardedAdClicked();

        /**
         * track click for the loaded network.
         */
        String network = networkLoaded;

        String value3 = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;

        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_internal", "w2e", "click", network, "", "", value3);
    }

    public void onRewardedAdHidden() {
        if(listener == null) {
            return;
        }

        /**
         * call max listener
         */
        listener.onRewardedAdHidden();

        /**
         * track close for the loaded network.
         */
        String network = networkLoaded;

        String value3 = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;

        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_internal", "w2e", "close", network, "", "", value3);

    }

    /**
     * called when video ad show fails.
     */
    public void onRewardedAdDisplayFailed(MaxAdapterError error) {
        if(listener == null) {
            return;
        }

        /**
         * call max listener
         */
        listener.onRewardedAdDisplayFailed(error);

        //track on ad view fail.
        String network = networkLoaded;
        // error must be non-null here, since its message is read after forwarding.
        String value2 = error.getMessage();

        String value3 = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;

        CustomAdapterController.getInstance().sendPSCustomAdapterTracking("ps_custom_adapter_internal", "w2e", "view_fail", network, value2, "", value3);

    }

    public void onRewardedAdDisplayed() {
        if(listener == null) {
            return;
        }

        /**
         * set which network was shown.
         */
        InternalCustomAdapterController.getInstance().setNetworkShown("w2e", networkLoaded);

        /**
         * call max listener
         */
        listener.onRewardedAdDisplayed();

        /**
         * track rewarded view.
         */
        CustomAdapterController customAdapterController = CustomAdapterController.getInstance();

        PlacementInfo iFVideoPlacementInfo = customAdapterController.getIFVideoPlacementInfoForPSPlacementIdAndNetwork(psPlacementId, networkLoaded);

        // Max has already been told about the display. Only the view tracking is skipped when no
        // placement with a non-empty id exists for this ps placement and network.
        if(iFVideoPlacementInfo == null || iFVideoPlacementInfo.getPlacementId() == null || iFVideoPlacementInfo.getPlacementId().equals("")) {
            return;
        }

        /**
         * track view
         */
        String impressionCPM = "" + iFVideoPlacementInfo.getCpm();
        String network = networkLoaded;

        String value3 = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;

        customAdapterController.sendPSCustomAdapterTracking("ps_custom_adapter_internal", "w2e", "view", network, impressionCPM, "", value3);
    }

    public void onUserRewarded(MaxReward maxReward) {
        // Unlike the other callbacks, this one does not check the listener, so a listener must be
        // set before a reward arrives.
        listener.onUserRewarded(maxReward);
    }

    /**
     * With a null listener every callback except onUserRewarded returns without forwarding or
     * tracking.
     */
    public void setListener(MaxRewardedAdapterListener listener) {
        this.listener = listener;
    }

    /*--------------------------------START: load video events--------------------------------------------*/

    /**
     * called when any of the network sends video loaded event.
     * we need to send this event only once to max so that max understands that video loaded.
     */
    public boolean onRewardedAdLoaded(String network, String placementId) {
        if(listener == null) {
            return false;
        }

        // After a load or a load fail has gone to max, every later load or fail for this request
        // is dropped and returns false.
        if(videoLoaded || videoLoadFailed) {
            //already sent to max.
            return false;
        }

        // These fields feed the click, close, display and view tracking. Before any load they are
        // empty strings, so those events track an empty network.
        videoLoaded = true;
        networkPlacementIdLoaded = placementId;
        networkLoaded = network;

        /**
         * call max listener
         */
        listener.onRewardedAdLoaded();

        /**
         * handling post load logic.
          */
        handleAdLoadSuccess("w2e", requestId, maxAdUnitId, psPlacementId, networkLoaded, networkPlacementIdLoaded);
        return true;
    }

    /**
     * called when any of the network sends video loaded event and we want to update extra data to max.
     * we need to send this event only once to max so that max understands that video loaded.
     */
    public boolean onRewardedAdLoaded(String network, String placementId, @Nullable Bundle extraInfo) {
        if(listener == null) {
            return false;
        }

        // Same rule as the other overload; the two overloads share the same flags, so only the
        // first call of either one reaches max.
        if(videoLoaded || videoLoadFailed) {
            //already sent to max.
            return false;
        }

        videoLoaded = true;
        networkPlacementIdLoaded = placementId;
        networkLoaded = network;

        /**
         * call max listener
         */
        listener.onRewardedAdLoaded(extraInfo);

        /**
         * handling post load logic.
         */
        handleAdLoadSuccess("w2e", requestId, maxAdUnitId, psPlacementId, networkLoaded, networkPlacementIdLoaded);

        return true;
    }

    /**
     * called when any of the network sends video load failed event.
     * we need to send this event only once to max so that max understands that video load failed.
     */
    public boolean onRewardedAdLoadFailed(MaxAdapterError maxAdapterError, boolean shouldNotCheckFailCount) {
        if(listener == null) {
            return false;
        }

        if(videoLoadFailed || videoLoaded) {
            //already sent to max.
            return false;
        }

        // Short-circuit: when shouldNotCheckFailCount is true the counter is not touched.
        // Otherwise the third counted failure is reported and the first two return false. The
        // counter goes back to 0 once the failure is sent.
        if(shouldNotCheckFailCount || ++videoLoadFailCount >= 3) {
            videoLoadFailed = true;
            videoLoadFailCount = 0;

            /**
             * call max listener
             */
            listener.onRewardedAdLoadFailed(maxAdapterError);

            /**
             * handling post load logic.
             */
            handleAdLoadFail(maxAdUnitId, psPlacementId);

            return true;
        }

        return false;
    }

    /*--------------------------------END: load video events--------------------------------------------*/
}

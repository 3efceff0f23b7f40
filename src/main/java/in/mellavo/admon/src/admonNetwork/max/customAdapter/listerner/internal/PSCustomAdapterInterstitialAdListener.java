/*
 * Relays interstitial ad events from the networks a custom MAX adapter tries to the MAX
 * interstitial listener, and sends tracking events for clicks, displays, display failures and
 * closes through CustomAdapterController. The loaded and failed flags keep MAX to a single outcome
 * per request: the first successful load, or a failure after three non-final failures or one final
 * failure. The network and network placement stored on load are used later by the display and
 * tracking callbacks and by the two getters. While the MAX listener is null, each callback returns
 * at once without tracking anything.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.InternalCustomAdapterController;

public class PSCustomAdapterInterstitialAdListener extends PSCustomAdapterAdListener {
    /**
     * Not final, because setListener can swap it; null turns every callback into a no-op.
     */
    MaxInterstitialAdapterListener listener;
    final String maxAdUnitId;
    final String psPlacementId;
    boolean interstitialLoaded;
    boolean interstitialLoadFailed;
    /**
     * Counts non-final load failures; the third one, or any final failure, triggers the report to
     * MAX.
     */
    int interstitialLoadFailCount;
    /**
     * Both of these stay empty until a load succeeds, so the getters and tracking ids before then
     * carry empty strings.
     */
    String networkPlacementIdLoaded;
    String networkLoaded;
    final int requestId;

    public PSCustomAdapterInterstitialAdListener(MaxInterstitialAdapterListener customAdapterInterstitialAdListener, String psPlacementId, String maxAdUnitId, int requestId){
        this.listener = customAdapterInterstitialAdListener;
        this.psPlacementId = psPlacementId;
        this.maxAdUnitId = maxAdUnitId;
        this.requestId = requestId;
        this.interstitialLoaded = false;
        this.interstitialLoadFailed = false;
        this.interstitialLoadFailCount = 0;
        this.networkPlacementIdLoaded = "";
        this.networkLoaded = "";
    }

    public String getNetworkLoaded(){
        return this.networkLoaded;
    }

    public String getPlacementIdLoaded(){
        return this.networkPlacementIdLoaded;
    }

    /**
     * Tells MAX first, then sends a "click" event with empty CPM and source.
     */
    public void onInterstitialAdClicked() {
        if(this.listener == null) return;
        this.listener.onInterstitialAdClicked();
        String network = networkLoaded;
        String cpm = "";
        String source = "";
        // Placement id format is MAX unit, placement and network placement joined by "@", e.g.
        // "u1@p2@n3".
        String placementId = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking(
                "ps_custom_adapter_internal",
                "interstitial",
                "click",
                network, cpm, source, placementId);
    }

    public void onInterstitialAdDisplayFailed(MaxAdapterError error) {
        if(this.listener == null) return;
        this.listener.onInterstitialAdDisplayFailed(error);
        String network = networkLoaded;
        // The error's message travels in the same argument that a successful display fills with
        // the CPM.
        String cpm = error.getMessage();
        String source = "";
        String placementId = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking(
                "ps_custom_adapter_internal",
                "interstitial",
                "view_fail",
                network, cpm, source, placementId);
    }

    public void onInterstitialAdDisplayed() {
        if(this.listener == null) return;
        // Unlike the banner listener, interstitials mark the network as shown only when the ad is
        // displayed, before MAX is told.
        InternalCustomAdapterController.getInstance().setNetworkShown("interstitial",this.networkLoaded);
        this.listener.onInterstitialAdDisplayed();
        CustomAdapterController controller = CustomAdapterController.getInstance();
        PlacementInfo p = controller.getIFInterstitialPlacementInfoForPSPlacementIdAndNetwork(psPlacementId, networkLoaded);
        // A "view" event is tracked only when a placement with a non-empty id is configured for
        // the stored network; MAX is told of the display either way.
        if(p != null && p.getPlacementId() != null && !p.getPlacementId().equals("")){
            String network = networkLoaded;
            String cpm = p.getCpm() + "";
            String source = "";
            String placementId = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
            controller.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_internal",
                    "interstitial",
                    "view",
                    network, cpm, source, placementId);
        }
    }

    /**
     * Closing the ad is reported to MAX and tracked as a "close" event with an empty CPM.
     */
    public void onInterstitialAdHidden() {
        if(this.listener == null) return;
        this.listener.onInterstitialAdHidden();
        String network = networkLoaded;
        String cpm = "";
        String source = "";
        String placementId = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking(
                "ps_custom_adapter_internal",
                "interstitial",
                "close",
                network, cpm, source, placementId);
    }

    /**
     * Returns true only when this call reported the failure to MAX; once any outcome has been
     * sent, further failures return false and change nothing.
     */
    public boolean onInterstitialAdLoadFailed(MaxAdapterError error, boolean isFinalFailure) {
        if(this.listener == null) return false;
        if(interstitialLoaded || interstitialLoadFailed) {
            // status was already sent to max
            return false;
        }
        this.interstitialLoadFailCount++;
        // Because the failed flag stops later calls, the count never goes past three, so ">=" acts
        // like "==" here; e.g. two non-final failures return false, and the third reports and
        // resets the count to 0.
        if((!isFinalFailure && this.interstitialLoadFailCount >= 3) || isFinalFailure){
            this.interstitialLoadFailed = true;
            this.interstitialLoadFailCount = 0;
            this.listener.onInterstitialAdLoadFailed(error);

            //call internal listener when failed to load ad
            handleAdLoadFail(maxAdUnitId, psPlacementId);
            return true;
        }
        return false;
    }

    /**
     * The first load wins: it stores the network and placement, tells MAX and returns true; any
     * later load or a load after a reported failure returns false.
     */
    public boolean onInterstitialAdLoaded(String network, String networkPlacementId) {
        if(this.listener == null) return false;
        if(interstitialLoaded || interstitialLoadFailed) {
            // status was already sent to max
            return false;
        }
        this.interstitialLoaded = true;
        this.networkPlacementIdLoaded = networkPlacementId;
        this.networkLoaded = network;
        this.listener.onInterstitialAdLoaded();

        //call internal listener when ad loaded successfully
        handleAdLoadSuccess("interstitial", requestId, maxAdUnitId, psPlacementId, this.networkLoaded, this.networkPlacementIdLoaded);
        return true;
    }

    public void setListener(MaxInterstitialAdapterListener customAdapterInterstitialAdListener) {
        this.listener = customAdapterInterstitialAdListener;
    }

    /**
     * Same as the two-argument version, but it also hands the optional extras bundle to MAX.
     */
    public boolean onInterstitialAdLoaded(String network, String networkPlacementId, @Nullable Bundle bundle) {
        if(this.listener == null) return false;
        if(interstitialLoaded || interstitialLoadFailed) {
            // status was already sent to max
            return false;
        }
        this.interstitialLoaded = true;
        this.networkPlacementIdLoaded = networkPlacementId;
        this.networkLoaded = network;
        this.listener.onInterstitialAdLoaded(bundle);

        //call internal listener when ad loaded successfully
        handleAdLoadSuccess("interstitial", requestId, maxAdUnitId, psPlacementId, this.networkLoaded, this.networkPlacementIdLoaded);
        return true;
    }
}

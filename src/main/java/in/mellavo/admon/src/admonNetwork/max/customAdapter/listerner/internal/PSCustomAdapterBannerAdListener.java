/*
 * Relays banner ad events from the networks a custom MAX adapter tries to the MAX banner listener,
 * and reports click, display and display-failure events through CustomAdapterController tracking.
 * The two flags make sure MAX hears at most one outcome per request: the first successful load, or
 * the failure that follows three non-final failures or one final failure. A successful load
 * records which network and network placement filled the banner, and later tracking events use
 * those values. Every callback does nothing while the MAX listener is null.
 */
package in.mellavo.admon.src.admonNetwork.max.customAdapter.listerner.internal;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;

import in.mellavo.admon.src.admonNetwork.max.customAdapter.CustomAdapterController;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.config.PlacementInfo;
import in.mellavo.admon.src.admonNetwork.max.customAdapter.networks.InternalCustomAdapterController;

public class PSCustomAdapterBannerAdListener extends PSCustomAdapterAdListener {
    /**
     * Not final, because setListener can replace it; a null value turns every callback into a
     * no-op.
     */
    MaxAdViewAdapterListener listener;
    final String maxAdUnitId;
    final String psPlacementId;
    /**
     * Empty until a load succeeds, so events tracked before then end their placement id with a
     * bare "@".
     */
    private String networkPlacementIdLoaded;
    String networkLoaded;
    private boolean bannerLoaded;
    private boolean bannerLoadFailed;
    /**
     * Counts non-final load failures; it is only read against the threshold of three and is reset
     * once the failure is reported.
     */
    private int bannerLoadFailCount;
    final int requestId;

    public PSCustomAdapterBannerAdListener(MaxAdViewAdapterListener listener, String psPlacementId, String maxAdUnitId, int requestId){
        this.listener = listener;
        this.psPlacementId = psPlacementId;
        this.maxAdUnitId = maxAdUnitId;
        this.requestId = requestId;

        bannerLoaded = false;
        bannerLoadFailed = false;
        bannerLoadFailCount = 0;
        networkPlacementIdLoaded = "";
        networkLoaded = "";
    }

    public String getPlacementIdLoaded(){
        return this.networkPlacementIdLoaded;
    }

    /**
     * Forwards the click to MAX first, then sends a "click" tracking event with an empty CPM slot.
     */
    public void onAdViewAdClicked() {
        if(this.listener == null) return;
        listener.onAdViewAdClicked();
        String network = networkLoaded;
        String source = "";
        // Joins the three ids with "@", e.g. unit "u1", placement "p2" and network placement "n3"
        // give "u1@p2@n3".
        String placementId = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking(
                "ps_custom_adapter_internal",
                "banner",
                "click",
                network, "", source, placementId);

    }

    public void onAdViewAdCollapsed() {
        if(this.listener == null) return;
        listener.onAdViewAdCollapsed();
    }

    public void onAdViewAdDisplayFailed(MaxAdapterError error) {
        if(this.listener == null) return;
        listener.onAdViewAdDisplayFailed(error);
        String network = networkLoaded;
        // The error's message is passed in the argument that onAdViewAdDisplayed fills with the
        // CPM.
        String cpm = error.getMessage();
        String source = "";
        String placementId = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
        CustomAdapterController.getInstance().sendPSCustomAdapterTracking(
                "ps_custom_adapter_internal",
                "banner",
                "view_fail",
                network, cpm, source, placementId);

    }

    public void onAdViewAdDisplayed() {
        if(this.listener == null) return;
        listener.onAdViewAdDisplayed();
        CustomAdapterController controller = CustomAdapterController.getInstance();
        // The lookup uses the network stored at load time, so a display before any load looks up
        // the empty network name.
        PlacementInfo p = controller.getIFBannerPlacementInfoForPSPlacementIdAndNetwork(psPlacementId, networkLoaded);
        // The "view" event is sent only when a placement with a non-empty id is configured for
        // this network; otherwise MAX is still told of the display, but nothing is tracked.
        if(p != null && p.getPlacementId() != null && !p.getPlacementId().equals("")){
            String network = networkLoaded;
            String cpm = p.getCpm() + "";
            String source = "";
            String placementId = maxAdUnitId + "@" + psPlacementId + "@" + networkPlacementIdLoaded;
            controller.sendPSCustomAdapterTracking(
                    "ps_custom_adapter_internal",
                    "banner",
                    "view",
                    network, cpm, source, placementId);
        }
    }

    public void onAdViewAdExpanded() {
        if(this.listener == null) return;
        listener.onAdViewAdExpanded();
    }

    public void onAdViewAdHidden() {
        if(this.listener == null) return;
        listener.onAdViewAdHidden();
    }

    /**
     * Returns true only when this call reported the failure to MAX; later failures, and failures
     * after a load, return false and are ignored.
     */
    public boolean onAdViewAdLoadFailed(MaxAdapterError error, boolean isFinalFailure) {
        if(this.listener == null) return false;
        if(bannerLoadFailed || bannerLoaded) {
            // status was already sent to max
            return false;
        }
        this.bannerLoadFailCount++;
        // With non-final failures, calls one and two only raise the count, and the third reports;
        // a final failure reports at once, whatever the count.
        if((!isFinalFailure && this.bannerLoadFailCount == 3) || isFinalFailure){
            this.bannerLoadFailed = true;
            this.bannerLoadFailCount = 0;
            listener.onAdViewAdLoadFailed(error);

            //call internal listener when failed to load ad
            handleAdLoadFail(maxAdUnitId, psPlacementId);
            return true;
        }
        return false;
    }

    /**
     * Only the first outcome is reported, so a load arriving after another network loaded or after
     * failure was reported returns false and its view is not passed on.
     */
    public boolean onAdViewAdLoaded(String network, String networkPlacementId, View view) {
        if(this.listener == null) return false;
        if(bannerLoaded || bannerLoadFailed) {
            // status was already sent to max
            return false;
        }
        this.bannerLoaded = true;
        this.networkPlacementIdLoaded = networkPlacementId;
        this.networkLoaded = network;
        // For banners, the network is marked as shown as soon as it loads, not when MAX reports a
        // display.
        InternalCustomAdapterController.getInstance().setNetworkShown("banner",this.networkLoaded);
        listener.onAdViewAdLoaded(view);

        //call internal listener when ad loaded successfully
        handleAdLoadSuccess("banner", requestId, maxAdUnitId, psPlacementId, this.networkLoaded, this.networkPlacementIdLoaded);
        return true;
    }

    public void setListener(MaxAdViewAdapterListener customAdapterBannerAdListener) {
        this.listener = customAdapterBannerAdListener;
    }

    /**
     * Same as the three-argument version, but it also passes the optional extras bundle on to MAX
     * with the view.
     */
    public boolean onAdViewAdLoaded(String network, String networkPlacementId, View view, @Nullable Bundle bundle) {
        if(this.listener == null) return false;
        if(bannerLoaded || bannerLoadFailed) {
            // status was already sent to max
            return false;
        }
        this.bannerLoaded = true;
        this.networkPlacementIdLoaded = networkPlacementId;
        this.networkLoaded = network;
        InternalCustomAdapterController.getInstance().setNetworkShown("banner",this.networkLoaded);
        listener.onAdViewAdLoaded(view, bundle);

        //call internal listener when ad loaded successfully
        handleAdLoadSuccess("banner", requestId, maxAdUnitId, psPlacementId, this.networkLoaded, this.networkPlacementIdLoaded);
        return true;
    }
}

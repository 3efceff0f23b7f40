/*
 * Turns InMobi interstitial events for a rewarded placement into NetworkCallbackInterface calls,
 * each tagged with the placement id given at construction. It shares state with its InmobiNet:
 * load and display write rvLoadedRevenue from the bid, while dismissal and display failure reset
 * it to 0.0. Most events forward inmobiNet.instanceRequestId. setCallbacks must run before InMobi
 * fires events, because until then each event is dropped. A reward unlock only sets a flag, and
 * the reward is reported at dismissal, just before onAdHidden.
 */
package `in`.mellavo.admon.networks

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import `in`.mellavo.admon.AdmonMediation

class ImRewardedListener(
    private val inmobiNet: InmobiNet,
    private val networkPlacementId: String
) : InterstitialAdEventListener() {

    /**
     * Stays null until setCallbacks runs; while it is null, every handler logs and returns without
     * forwarding anything or changing any state.
     */
    private var networkCallbacks: NetworkCallbackInterface? = null
    /**
     * onRewardsUnlocked sets this and onAdDismissed reads it; nothing in this class sets it back
     * to false.
     */
    private var shouldGrantReward: Boolean = false

    /**
     * Events dropped while no callbacks were set are not replayed.
     */
    fun setCallbacks(callback: NetworkCallbackInterface?){
        networkCallbacks = callback
    }

    override fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
        try{
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoaded.")
            // Example: a bid of 4.0 is stored as 0.004, and that scaled value is what onAdLoaded
            // receives.
            inmobiNet.rvLoadedRevenue = info.bid / 1000
            println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoaded Revenue: ${inmobiNet.rvLoadedRevenue}")
            // A load success reports the network key "im" and the creative id, not the request id.
            networkCallbacks?.onAdLoaded(
                networkPlacementId,
                inmobiNet.rvLoadedRevenue,
                "im",
                info.creativeID
            )
        } catch (e: Exception) {
            // Exceptions from the receiver's callback are caught and logged here, so they do not
            // travel back into the InMobi listener.
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdLoadFailed(ad: InMobiInterstitial, status: InMobiAdRequestStatus) {
        try{
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoadFail, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdLoadFail. Error: ${status.message}")
            // A null status message becomes "request_failed", because onAdLoadFailed takes a
            // non-null String.
            networkCallbacks?.onAdLoadFailed(networkPlacementId, "im", status.message ?: "request_failed", inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClicked(ad: InMobiInterstitial, rewards: MutableMap<Any, Any>?) {
        try{
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdClicked.")
            networkCallbacks?.onAdClicked(networkPlacementId, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
        try{
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayed.")
            // Revenue is recomputed from the bid at display time, which overwrites the value
            // stored at load. It is sent with the key "inmobi" rather than "im".
            inmobiNet.rvLoadedRevenue = info.bid / 1000
            networkCallbacks?.onAdDisplayed(networkPlacementId, inmobiNet.rvLoadedRevenue, "inmobi", inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdDismissed(ad: InMobiInterstitial) {
        // Unlike most handlers, this one has no try/catch, so an exception thrown by a callback
        // propagates to whoever called it.
        if (networkCallbacks == null) {
            println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdHidden, pbNetworkCallbacks is null, returning")
            return
        }
        println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdHidden.")
        // The revenue is cleared before the callbacks run, so any read of rvLoadedRevenue during
        // onUserRewarded or onAdHidden sees 0.0.
        inmobiNet.rvLoadedRevenue = 0.0

        // The reward is reported before onAdHidden, so the receiver learns of it before it handles
        // the close.
        if(shouldGrantReward){
            networkCallbacks?.onUserRewarded(
                networkPlacementId,
                inmobiNet.instanceRequestId
            )
        }
        networkCallbacks?.onAdHidden(networkPlacementId, inmobiNet.instanceRequestId)

    }

    override fun onAdDisplayFailed(ad: InMobiInterstitial) {
        try{
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: rewarded: onAdDisplayFailed.")
            inmobiNet.rvLoadedRevenue = 0.0
            networkCallbacks?.onAdDisplayFailed(networkPlacementId, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onRewardsUnlocked(ad: InMobiInterstitial, rewards: MutableMap<Any, Any>?) {
        if (networkCallbacks == null) {
            println("mediation log: adsSdk: postBid: Inmobi: rewarded: onRewardsUnlocked, pbNetworkCallbacks is null, returning")
            return
        }
        println("mediation log: adsSdk: postBid: Inmobi: rewarded: onRewardsUnlocked.")
        // This only records the unlock, and the rewards map is not read.
        shouldGrantReward = true
    }
}

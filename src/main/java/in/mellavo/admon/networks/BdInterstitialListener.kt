/*
 * Passes BidMachine interstitial events for one placement to the mediation layer's
 * NetworkCallbackInterface. Each handler first checks that callbacks were set through
 * setCallbacks; if they were not, it only prints a log line and drops the event, so setCallbacks
 * must run before the ad loads. Handlers also write shared state on the BidmachineNet they were
 * given: load and impression store the ad and set itLoadedRevenue from the auction price, while
 * show failure, close and expiry reset it to 0.0. Any Exception is caught and sent to the
 * mediation config's logger instead of reaching the SDK.
 */
package `in`.mellavo.admon.networks

import `in`.mellavo.admon.AdmonMediation
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.utils.BMError

class BdInterstitialListener : InterstitialListener {

    /**
     * This object is shared, not owned: its instanceRequestId is read on every event except load
     * success and expiry.
     */
    private val bidmachineNet: BidmachineNet
    /**
     * Passed as the first argument of every forwarded callback.
     */
    private val networkPlacementId: String
    private var networkCallbacks: NetworkCallbackInterface? = null

    constructor(bidmachineNet: BidmachineNet, networkPlacementId: String) {
        this.bidmachineNet = bidmachineNet
        this.networkPlacementId = networkPlacementId
    }

    /**
     * Passing null detaches the listener, and from then on events are only logged.
     */
    fun setCallbacks(callback: NetworkCallbackInterface?) {
        this.networkCallbacks = callback
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoaded" +
                        ", pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoaded.")
            // The ad is stored first because the next line reads the price through bidmachineNet,
            // not through the parameter.
            bidmachineNet.interstitialAd = interstitialAd
            // If there is no auction result, the revenue falls back to 0.0.
            bidmachineNet.itLoadedRevenue = if (bidmachineNet.interstitialAd?.auctionResult != null) bidmachineNet.interstitialAd!!.auctionResult!!.price else 0.0
            // Scales the price down by 1000: an auction price of 2.5 is stored and reported as
            // 0.0025.
            bidmachineNet.itLoadedRevenue = bidmachineNet.itLoadedRevenue / 1000
            println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoaded Revenue: " + bidmachineNet.itLoadedRevenue)
            val creativeId = interstitialAd.auctionResult?.creativeId
            // creativeId can be null and is forwarded unchanged, together with the network tag
            // "bd".
            networkCallbacks!!.onAdLoaded(networkPlacementId, bidmachineNet.itLoadedRevenue, "bd", creativeId)
        }
        catch (e: Exception) {
            // The same catch-and-log pattern closes every handler, so an exception in a callback
            // or in a state update never propagates past this listener.
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdLoadFailed(interstitialAd: InterstitialAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoadFailed" +
                        ", pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdLoadFail. Error: " + error)
            // Neither the stored ad nor the revenue is touched here; only the error message and
            // the request id go to the callback.
            networkCallbacks!!.onAdLoadFailed(networkPlacementId, "bd", error.message, bidmachineNet.instanceRequestId)
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdShowFailed(interstitialAd: InterstitialAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayFailed" +
                        ", pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayFailed.")
            // The revenue is cleared before the failure is reported, so a failed show leaves no
            // earlier price on bidmachineNet.
            bidmachineNet.itLoadedRevenue = 0.0
            networkCallbacks!!.onAdDisplayFailed(networkPlacementId, bidmachineNet.instanceRequestId)
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdImpression(interstitialAd: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayed" +
                        ", pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdDisplayed.")
            bidmachineNet.interstitialAd = interstitialAd

            // The revenue is recomputed from the ad that produced the impression, using the same
            // null fallback and division by 1000 as on load; this recomputed value is what gets
            // reported.
            bidmachineNet.itLoadedRevenue = if (bidmachineNet.interstitialAd?.auctionResult != null) bidmachineNet.interstitialAd!!.auctionResult!!.price else 0.0
            bidmachineNet.itLoadedRevenue = bidmachineNet.itLoadedRevenue / 1000
            networkCallbacks!!.onAdDisplayed(networkPlacementId, bidmachineNet.itLoadedRevenue, "bidmachine", bidmachineNet.instanceRequestId)
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClicked(interstitialAd: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdClicked" +
                        ", pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdClicked.")
            // A click changes no shared state; only the placement and the request id are
            // forwarded.
            networkCallbacks!!.onAdClicked(networkPlacementId, bidmachineNet.instanceRequestId)
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClosed(interstitialAd: InterstitialAd, b: Boolean) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdHidden" +
                        ", pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdHidden.")
            // Closing clears the revenue but keeps the stored InterstitialAd reference.
            bidmachineNet.itLoadedRevenue = 0.0
            networkCallbacks!!.onAdHidden(networkPlacementId, bidmachineNet.instanceRequestId)
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdExpired(interstitialAd: InterstitialAd) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdExpired" +
                        ", pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: interstitial: onAdExpired:")
            // Expiry only clears the revenue and forwards nothing to the callbacks.
            bidmachineNet.itLoadedRevenue = 0.0
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}

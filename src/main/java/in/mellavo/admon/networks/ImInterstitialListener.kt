/*
 * Receives InMobi interstitial events for one placement and forwards them to the mediation
 * callbacks, keeping the owning InmobiNet's interstitial revenue in step. Each handler returns
 * early when no callbacks are set, so after setCallbacks(null) events are only logged and revenue
 * is left unchanged. Load and display events store the bid divided by 1000 in
 * inmobiNet.itLoadedRevenue, while dismissal and display failure reset it to 0.0. Every handler
 * catches exceptions and logs them through the mediation config instead of letting them reach the
 * SDK.
 */
package `in`.mellavo.admon.networks

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

import `in`.mellavo.admon.AdmonMediation

/**
 * Ties the listener to one InmobiNet and one placement id; that placement id is passed back in
 * every callback.
 */
class ImInterstitialListener constructor(private val inmobiNet: InmobiNet, private val networkPlacementId: String): InterstitialAdEventListener() {
    /**
     * Null until setCallbacks is called; while it is null, every event is ignored apart from a log
     * line.
     */
    private var networkCallbacks: NetworkCallbackInterface? = null

    fun setCallbacks(networkCallbacks: NetworkCallbackInterface?) {
        this.networkCallbacks = networkCallbacks
    }

    override
    fun onAdDismissed(ad: InMobiInterstitial) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdHidden, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdHidden.")
            // Revenue is cleared before the callbacks are told the ad was hidden.
            inmobiNet.itLoadedRevenue = 0.0
            networkCallbacks?.onAdHidden(networkPlacementId, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override
    fun onAdDisplayFailed(ad: InMobiInterstitial) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdDisplayFailed.")
            inmobiNet.itLoadedRevenue = 0.0
            networkCallbacks?.onAdDisplayFailed(networkPlacementId, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override
    fun onAdDisplayed(ad: InMobiInterstitial, info: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdDisplayed.")
            // Revenue is the bid divided by 1000, so a bid of 2.5 becomes 0.0025. This is the same
            // factor of 1000 that BidmachineNet applies to its floors. The display callback
            // receives this value together with the shared request id.
            inmobiNet.itLoadedRevenue = info.getBid() / 1000
            networkCallbacks?.onAdDisplayed(networkPlacementId, inmobiNet.itLoadedRevenue, "inmobi", inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override
    fun onAdClicked(ad: InMobiInterstitial, map: Map<Any, Any>?) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdClicked.")
            networkCallbacks?.onAdClicked(networkPlacementId, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override
    fun onAdLoadFailed(ad: InMobiInterstitial, requestStatus: InMobiAdRequestStatus) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdLoadFail, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdLoadFail. Error: $requestStatus")
            // A null status message is replaced by "request_failed", so the callback always
            // receives a non-null error string.
            var errorString: String? = requestStatus.message
            if (errorString == null) {
                errorString = "request_failed"
            }

            networkCallbacks?.onAdLoadFailed(networkPlacementId, "im", errorString!!, inmobiNet.instanceRequestId)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override
    fun onAdLoadSucceeded(ad: InMobiInterstitial, info: AdMetaInfo) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdLoaded.")
            // Uses the same bid / 1000 conversion as onAdDisplayed, but this callback passes the
            // creative id instead of the request id.
            inmobiNet.itLoadedRevenue = info.getBid() / 1000
            println("mediation log: adsSdk: postBid: Inmobi: interstitial: onAdLoaded Revenue: ${inmobiNet.itLoadedRevenue}")
            networkCallbacks?.onAdLoaded(networkPlacementId, inmobiNet.itLoadedRevenue, "im", info.creativeID)
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }
}

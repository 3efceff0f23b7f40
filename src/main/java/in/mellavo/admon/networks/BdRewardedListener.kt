/*
 * Turns BidMachine rewarded-ad events into calls on a NetworkCallbackInterface, tagging them with
 * the placement id and, for most events, the request id held by the shared BidmachineNet. Load and
 * impression events store the ad and its auction price divided by 1000 into
 * BidmachineNet.rvLoadedRevenue, while show failure, expiry and close reset that value to 0.0.
 * setCallbacks must run before events arrive, because every handler logs and returns early while
 * the callbacks are null. A reward event only sets a flag, and the reward is reported when the ad
 * closes.
 */
package `in`.mellavo.admon.networks

import `in`.mellavo.admon.AdmonMediation
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.utils.BMError

/**
 * Each instance serves one placement id and writes its results into the BidmachineNet it was
 * given.
 */
class BdRewardedListener(private val bidmachineNet: BidmachineNet,private val networkPlacementId:String) : RewardedListener {
    private var networkCallbacks: NetworkCallbackInterface? = null
    /**
     * Set only by onAdRewarded and read only in onAdClosed, which then forwards the reward.
     */
    private var shouldGrantReward = false
    /**
     * Null is accepted; while it is null, every handler below returns without touching
     * BidmachineNet or forwarding anything.
     */
    fun setCallbacks(callback: NetworkCallbackInterface?) {
        networkCallbacks = callback
    }

    override fun onAdLoaded(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoaded, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoaded.")
            bidmachineNet.rewardedAd = ad
            // The price comes from the auction result, or 0.0 when there is none; for example, a
            // price of 2.5 becomes 0.0025 after the division on the next line.
            bidmachineNet.rvLoadedRevenue =
                if (bidmachineNet.rewardedAd?.auctionResult != null) bidmachineNet.rewardedAd!!.auctionResult!!.price else 0.0
            bidmachineNet.rvLoadedRevenue = bidmachineNet.rvLoadedRevenue / 1000
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoaded Revenue: " + bidmachineNet.rvLoadedRevenue)
            // creativeId stays null when the ad has no auction result.
            val creativeId = if (ad.auctionResult!=null) ad.auctionResult?.creativeId else null
            // The load event is tagged "bd" and passes the creative id, whereas onAdImpression
            // uses "bidmachine" and the request id.
            networkCallbacks!!.onAdLoaded(
                networkPlacementId,
                bidmachineNet.rvLoadedRevenue,
                "bd",
                creativeId
            )
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdLoadFailed(ad: RewardedAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoadFailed, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdLoadFail. Error: $error")
            // Forwards the SDK error message along with the request id stored in BidmachineNet.
            networkCallbacks!!.onAdLoadFailed(
                networkPlacementId, "bd",
                error.message, bidmachineNet.instanceRequestId
            )
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdShowFailed(ad: RewardedAd, error: BMError) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayFailed, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayFailed.")
            // Clears the stored revenue so the failed show leaves no price behind.
            bidmachineNet.rvLoadedRevenue = 0.0
            networkCallbacks!!.onAdDisplayFailed(
                networkPlacementId,
                bidmachineNet.instanceRequestId
            )
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdImpression(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayed, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdDisplayed.")
            // Reads the price again from the ad passed to this event, using the same 0.0 fallback
            // and division by 1000 as onAdLoaded.
            bidmachineNet.rewardedAd = ad
            bidmachineNet.rvLoadedRevenue =
                if (bidmachineNet.rewardedAd?.auctionResult != null) bidmachineNet.rewardedAd!!.auctionResult!!.price else 0.0
            bidmachineNet.rvLoadedRevenue = bidmachineNet.rvLoadedRevenue / 1000
            networkCallbacks!!.onAdDisplayed(
                networkPlacementId,
                bidmachineNet.rvLoadedRevenue,
                "bidmachine",
                bidmachineNet.instanceRequestId
            )
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdRewarded(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdRewarded, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdRewarded.")
            // No callback is forwarded here; onAdClosed uses this flag to decide whether to report
            // the reward.
            shouldGrantReward = true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdClicked(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdClicked, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdClicked.")
            networkCallbacks!!.onAdClicked(
                networkPlacementId,
                bidmachineNet.instanceRequestId
            )
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    override fun onAdExpired(ad: RewardedAd) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdExpired, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdExpired:")
            // Only the stored revenue is cleared, and no callback is forwarded for expiry.
            bidmachineNet.rvLoadedRevenue = 0.0
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    /**
     * The finished argument is not read, so reward reporting depends only on shouldGrantReward.
     */
    override fun onAdClosed(ad: RewardedAd, finished: Boolean) {
        try {
            if (networkCallbacks == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdHidden, pbNetworkCallbacks is null, returning")
                return
            }
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: onAdHidden.")
            bidmachineNet.rvLoadedRevenue = 0.0
            // onUserRewarded is sent before onAdHidden, so the receiver sees the reward before the
            // close.
            if (shouldGrantReward) {
                networkCallbacks!!.onUserRewarded(
                    networkPlacementId,
                    bidmachineNet.instanceRequestId
                )
            }
            networkCallbacks!!.onAdHidden(
                networkPlacementId,
                bidmachineNet.instanceRequestId
            )
        } catch (e: Exception) {
            // Both callbacks share this catch, so if onUserRewarded throws, onAdHidden is skipped
            // and the exception is only logged.
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}

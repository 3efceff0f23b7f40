/*
 * Adapts the BidMachine SDK to NetworkInterface for interstitial ads (ad type 1) and rewarded ads
 * (ad type 3). Loads and shows return false while BidMachine.isInitialized() is false, so
 * initialize must succeed first. A load builds a request with a scaled price floor and custom
 * params, then creates the ad with a fresh listener bound to this object and the caller's
 * callbacks. The ad, request and listener are kept in per-type fields that isAdLoaded, show,
 * sendLossNotif and destroy later act on. instanceRequestId is shared by both types, so the latest
 * load of either type overwrites it and destroy of either type resets it to -1.
 */
package `in`.mellavo.admon.networks

import android.app.Activity

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData

import io.bidmachine.BidMachine
import io.bidmachine.CustomParams
import io.bidmachine.InitializationCallback
import io.bidmachine.PriceFloorParams
import io.bidmachine.interstitial.InterstitialAd
import io.bidmachine.interstitial.InterstitialListener
import io.bidmachine.interstitial.InterstitialRequest
import io.bidmachine.rewarded.RewardedAd
import io.bidmachine.rewarded.RewardedListener
import io.bidmachine.rewarded.RewardedRequest

// Ad types: 1 is interstitial, 3 is rewarded
class BidmachineNet : NetworkInterface {
    /**
     * Ad from the last interstitial load; while it is non-null, isAdActive(1) is true, until
     * destroy(1) clears it.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Request kept after the load so that showInterstitialAd can report a win on it and
     * sendLossNotif can report a loss.
     */
    private var interstitialRequest: InterstitialRequest? = null
    private var interstitialListener: BdInterstitialListener? = null
    var rewardedAd: RewardedAd? = null
    private var rewardedRequest: RewardedRequest? = null
    private var rewardedListener: BdRewardedListener? = null
    /**
     * Id of the latest load of either ad type, -1 after any destroy; it is exposed through
     * requestId.
     */
    var instanceRequestId = -1

    /**
     * This class only reads these two values, and getRevenue returns the one that matches the ad
     * type.
     */
    var itLoadedRevenue = 0.0
    var rvLoadedRevenue = 0.0

    companion object {
        /**
         * Delegates to BidMachine's global state, so every instance of this class sees the same
         * answer.
         */
        fun isInitialized(): Boolean {
            return BidMachine.isInitialized()
        }
    }

    /**
     * Creates a new listener for each load and stores it in the field so that destroy(1) can later
     * detach its callbacks by setting them to null.
     */
    private fun getInterstitialAdListener(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface?): InterstitialListener {
        interstitialListener = BdInterstitialListener(this, networkPlacementId)
        interstitialListener!!.setCallbacks(networkCallbacks)
        return interstitialListener!!
    }

    private fun getRewardedAdListener(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface?): RewardedListener {
        rewardedListener = BdRewardedListener(this, networkPlacementId)
        rewardedListener!!.setCallbacks(networkCallbacks)
        return rewardedListener!!
    }

    /**
     * Reads the consent flag from the mediation config on every call and passes it to BidMachine
     * both as the consent config and as a US privacy string. Because it runs before each
     * initialize and each load, a consent change made between calls is applied on the next one.
     */
    private fun updateConsentSettings() {
        val isConsentAccepted: Boolean = AdmonMediation.instance.admonConfig.userConsentStatus
        BidMachine.setConsentConfig(isConsentAccepted, null)

        // Setting Us privacy String
        var usPrivacy = "1YY-"
        // The string takes one of two fixed values, chosen only by the consent flag.
        if (isConsentAccepted) {
            usPrivacy = "1YN-"
        }

        BidMachine.setUSPrivacyString(usPrivacy)
    }

    override
    /**
     * Returns true at once, after calling onSdkInitialized("bd"), when the SDK is already
     * initialized. Also returns true when initialization has only been started; in that case the
     * callback arrives later from the SDK. Returns false with no callback if no Activity is
     * available or an exception is thrown.
     */
    fun initialize(networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            if (isInitialized()) {
                networkCallbacks.onSdkInitialized("bd")
                return true
            }

            // Initialization needs an Activity; with none available the method returns false
            // without logging anything.
            val context: Activity = AndroidData.getContext() ?: return false

            updateConsentSettings()

            println("mediation log: adsSdk: postBid: Bidmachine: initializing now.")
            BidMachine.initialize(context, "YOUR_BIDMACHINE_SOURCE_ID", object : InitializationCallback {
                override fun onInitialized() {
                    println("mediation log: adsSdk: postBid: Bidmachine: Initializing success")
                    networkCallbacks.onSdkInitialized("bd")
                }
            })

            return true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    override
    /**
     * Returns true as soon as the load call is sent, not when an ad is ready. The outcome arrives
     * later through the listener and networkCallbacks.
     */
    fun loadInterstitialAd(networkPlacementId: String, requestFloor: Double, requestId: Int, networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            if(!isInitialized()) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: load: SDK not initialized, returning.")
                return false
            }

            val context: Activity = AndroidData.getContext() ?: return false

            updateConsentSettings()
            println("mediation log: adsSdk: postBid: Bidmachine: Interstitial: load: sending load call.")

            // The floor is multiplied by 1000 and raised by 0.01, so a requestFloor of 0.002 is
            // sent as 2.01.
            val priceFloorParam: PriceFloorParams = PriceFloorParams().addPriceFloor(requestFloor * 1000 + .01)
            val bdCustomParams: CustomParams = CustomParams().addParam("mediation_mode", "pdb_psg")

            // Overwrites the id left by any earlier load of either ad type.
            instanceRequestId = requestId

            val interstitialRequestBuilder: InterstitialRequest.Builder = InterstitialRequest.Builder()
            interstitialRequestBuilder.setPriceFloorParams(priceFloorParam)
            interstitialRequestBuilder.setCustomParams(bdCustomParams)

            // The listener is set on the new ad before load is called, so the load result reaches
            // this call's networkCallbacks.
            interstitialAd = InterstitialAd(context)
                    .setListener(getInterstitialAdListener(networkPlacementId, networkCallbacks))

            interstitialRequest = interstitialRequestBuilder.build()
            interstitialAd!!.load(interstitialRequest)

            return true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    override
    /**
     * Mirrors loadInterstitialAd for rewarded ads, including the floor scaling and the write to
     * the shared instanceRequestId.
     */
    fun loadRewardedAd(networkPlacementId: String, requestFloor: Double, requestId: Int, networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            if(!isInitialized()) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: load: SDK not initialized, returning")
                return false
            }

            val context: Activity = AndroidData.getContext() ?: return false

            updateConsentSettings()
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: load: sending load call.")

            instanceRequestId = requestId

            val priceFloorParam: PriceFloorParams = PriceFloorParams().addPriceFloor(requestFloor * 1000 + .01)
            val bdCustomParams: CustomParams = CustomParams().addParam("mediation_mode", "pdb_psg")

            val rewardedRequestBuilder: RewardedRequest.Builder = RewardedRequest.Builder()
            rewardedRequestBuilder.setPriceFloorParams(priceFloorParam)
            rewardedRequestBuilder.setCustomParams(bdCustomParams)

            rewardedAd = RewardedAd(context)
            .setListener(getRewardedAdListener(networkPlacementId, networkCallbacks))

            rewardedRequest = rewardedRequestBuilder.build()
            rewardedAd!!.load(rewardedRequest)

            return true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    override
    /**
     * An ad counts as loaded when it exists, canShow() is true and it has an auction result;
     * unknown types and exceptions give false. Unlike the show methods, it does not check
     * isExpired, so an expired ad can count as loaded here and still not be shown.
     */
    fun isAdLoaded(adType: Int): Boolean {
        try {
            if (adType == 1) {
                if(interstitialAd != null && interstitialAd!!.canShow() && interstitialAd!!.auctionResult != null) {
                    return true
                } else {
                    return false
                }
            } else if (adType == 3) {
                if(rewardedAd != null && rewardedAd!!.canShow() && rewardedAd!!.auctionResult != null) {
                    return true
                } else {
                    return false
                }
            } else {
                return false
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    override
    /**
     * Only checks that an ad object exists, so the result stays true after a failed load or after
     * a show, until destroy clears the field.
     */
    fun isAdActive(adType: Int): Boolean {
        return if (adType == 1) {
            interstitialAd != null
        } else if (adType == 3) {
            rewardedAd != null
        } else {
            false
        }
    }

    override
    /**
     * Destroys the SDK ad and sets its listener's callbacks to null before dropping the
     * references, so the old listener no longer holds the caller's callbacks. Unknown ad types
     * skip both branches.
     */
    fun destroy(adType: Int) {
        try {
            if (adType == 1) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: Destroying Ad.")
                interstitialAd?.destroy()
                interstitialListener?.setCallbacks(null)
                interstitialAd = null
                interstitialRequest = null
                interstitialListener = null
            } else if (adType == 3) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: Destroying Ad.")
                rewardedAd?.destroy()
                rewardedListener?.setCallbacks(null)
                rewardedAd = null
                rewardedRequest = null
                rewardedListener = null
            }

            // Reset for any adType, including unknown ones, because the id is shared by both ad
            // types.
            instanceRequestId = -1
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override
    /**
     * Works on the stored request, so nothing is sent for a type that was never loaded or was
     * already destroyed. winnerNetwork and revenue are passed through unchanged.
     */
    fun sendLossNotif(adType: Int, winnerNetwork: String, revenue: Double) {
        try {
            println("mediation log: adsSdk: postBid: Bidmachine: sending loss notification for adType: $adType winnerNetwork: $winnerNetwork")

            if(adType == 1) {
                interstitialRequest?.notifyMediationLoss(winnerNetwork, revenue)
            } else if (adType == 3) {
                rewardedRequest?.notifyMediationLoss(winnerNetwork, revenue)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    override
    /**
     * Returns true only after show() is called on an initialized SDK with an ad that can show, has
     * an auction result and is not expired. Any other case, or an exception, returns false. The
     * request is told it won before the readiness check runs.
     */
    fun showInterstitialAd(networkPlacementId: String): Boolean {
        try {
            if (!isInitialized()) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: show: SDK not initialized, returning")
                return false
            }
            if(interstitialAd == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: interstitial: show: interstitialAdInstance is null, returning")
                return false
            }
            println("mediation log: adsSdk: postBid: Bidmachine: interstitial: show: sending show call.")

            interstitialRequest?.notifyMediationWin()

            if (interstitialAd != null && interstitialAd!!.canShow() && interstitialAd!!.auctionResult != null && !interstitialAd!!.isExpired) {
                interstitialAd!!.show()
                return true
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    override
    /**
     * Same checks in the same order as showInterstitialAd, applied to the rewarded fields.
     */
    fun showRewardedAd(networkPlacementId: String): Boolean {
        try {
            if (!isInitialized()) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: show: SDK not initialized, returning")
                return false
            }
            if (rewardedAd == null) {
                println("mediation log: adsSdk: postBid: Bidmachine: rewarded: show: rewardedAd is null, returning")
                return false
            }
            println("mediation log: adsSdk: postBid: Bidmachine: rewarded: show: sending show call.")

            rewardedRequest?.notifyMediationWin()

            if (rewardedAd != null && rewardedAd!!.canShow() && rewardedAd!!.auctionResult != null && !rewardedAd!!.isExpired) {
                rewardedAd!!.show()
                return true
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    override
    /**
     * Gives the stored revenue for type 1 or type 3, and 0.0 for any other type.
     */
    fun getRevenue(adType: Int): Double {
        return when (adType) {
            1 -> {
                itLoadedRevenue
            }
            3 -> {
                rvLoadedRevenue
            }
            else -> {
                0.0
            }
        }
    }

    override
    val requestId: Int
        get() = instanceRequestId

    override
    /**
     * Banners are not handled by this network: both banner methods always return false.
     */
    fun loadBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    override
    fun showBannerAd(networkPlacementId: String): Boolean {
        return false
    }
}

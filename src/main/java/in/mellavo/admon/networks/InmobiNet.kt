/*
 * Adapts the InMobi SDK to NetworkInterface for post-bid interstitial and rewarded ads, keeping at
 * most one live ad object and one listener per type. Initialization has to finish before any load
 * or show, since those calls check the SDK's own initialized state and return false without it. A
 * load builds a fresh InMobiInterstitial bound to a new listener carrying the caller's callbacks,
 * so load results travel through that listener rather than through the return value. Readiness
 * checks and show calls gate on the ad's isReady, and destroy detaches the listener's callbacks
 * and clears that type's slot. Consent from the mediation config is pushed to the SDK before init
 * and before each load.
 */
package `in`.mellavo.admon.networks

import android.app.Activity

import com.inmobi.ads.InMobiInterstitial
import com.inmobi.compliance.InMobiPrivacyCompliance
import com.inmobi.sdk.InMobiSdk

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.adSources.postbid.PostBidConstants

import org.json.JSONObject

// Ad types: 1 is interstitial, 3 is rewarded. InMobi serves both through InMobiInterstitial.
class InmobiNet : NetworkInterface {
    /**
     * The current interstitial, replaced on every interstitial load and cleared by destroy(1).
     * isAdLoaded, isAdActive and showInterstitialAd all read it.
     */
    var interstitialAd: InMobiInterstitial? = null
    /**
     * Kept so destroy(1) can detach the callbacks of the listener that belongs to the latest load.
     */
    private var interstitialListener: ImInterstitialListener? = null
    /**
     * The rewarded counterpart of interstitialAd, held in the same SDK class and handled through
     * ad type 3.
     */
    var rewardedAd: InMobiInterstitial? = null
    private var rewardedListener: ImRewardedListener? = null
    /**
     * Starts at -1, the same value that destroy restores, and is read back through requestId.
     */
    var instanceRequestId = -1

    /**
     * Per-type revenue returned by getRevenue; both start at 0.0.
     */
    var itLoadedRevenue = 0.0
    var rvLoadedRevenue = 0.0

    companion object {
        /**
         * Asks the SDK itself rather than a field, so every instance of this class sees the same
         * state.
         */
        fun isInitialized(): Boolean {
            return InMobiSdk.isSDKInitialized()
        }
    }

    /**
     * Each call builds and stores a new listener, replacing the previous one, so destroy(1)
     * reaches only the listener of the most recent load.
     */
    private fun getInterstitialAdListener(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface?): ImInterstitialListener {
        interstitialListener = ImInterstitialListener(this, networkPlacementId)
        interstitialListener!!.setCallbacks(networkCallbacks)
        return interstitialListener!!
    }

    /**
     * Same as getInterstitialAdListener, but for the rewarded slot that destroy(3) clears.
     */
    private fun getRewardedAdListener(networkPlacementId: String, networkCallbacks: NetworkCallbackInterface?): ImRewardedListener {
        rewardedListener = ImRewardedListener(this, networkPlacementId)
        rewardedListener!!.setCallbacks(networkCallbacks)
        return rewardedListener!!
    }

    /**
     * Reads the consent flag fresh on every call, so both updateConsentSettings and the init call
     * send the current value.
     */
    private fun getConsentObject(): JSONObject {
        val consentObject = JSONObject()
        consentObject.put("partner_gdpr_consent_available", AdmonMediation.instance.admonConfig.userConsentStatus)
        return consentObject
    }

    /**
     * Called before init and before every load, so a consent change made after initialization
     * reaches the next request.
     */
    private fun updateConsentSettings() {
        val isConsentAccepted: Boolean = AdmonMediation.instance.admonConfig.userConsentStatus
        InMobiSdk.setPartnerGDPRConsent(getConsentObject())
        // Without consent the user is opted out of sale, as with the US privacy string sent to
        // Bidmachine.
        InMobiPrivacyCompliance.setDoNotSell(!isConsentAccepted)
    }

    /**
     * Returns true once initialization has started, not when it has finished. Completion is
     * reported through onSdkInitialized("im"), which is called at once if the SDK is already up.
     * Returns false when there is no Activity or on an exception.
     */
    override
    fun initialize(networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            // An SDK that is already up reports success at once and skips both the consent update
            // and the init call.
            if (isInitialized()) {
                networkCallbacks.onSdkInitialized("im")
                return true
            }

            // Without an Activity the SDK is never initialized, and no callback fires.
            val context: Activity = AndroidData.getContext() ?: return false

            // Consent is set on the SDK first, and init then receives the same consent object as
            // its third argument.
            updateConsentSettings()

            println("mediation log: adsSdk: postBid: Inmobi: initializing now.")
            // The SDK is initialized on the UI thread. A null error means success.
            context.runOnUiThread {
                InMobiSdk.init(context, PostBidConstants.INMOBI_ACCOUNT_ID, getConsentObject()) { error ->
                    if (error == null) {
                        println("mediation log: adsSdk: postBid: Inmobi: Initializing success")
                        networkCallbacks.onSdkInitialized("im")
                    } else {
                        // A failure only logs. onSdkInitialized is not called in that case, so the
                        // callbacks receive no report of it.
                        println("mediation log: adsSdk: postBid: Inmobi: Initializing failed: ${error.message}")
                    }
                }
            }

            // Reached before the init callback has run, because init is only posted to the UI
            // thread.
            return true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    /**
     * Returns true once the load call is sent. The outcome arrives later through the listener.
     * Returns false if the SDK is not initialized, there is no Activity, or something throws
     * (a placement id that is not a number included).
     */
    override
    fun loadInterstitialAd(networkPlacementId: String, requestFloor: Double, requestId: Int, networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            if (!isInitialized()) {
                println("mediation log: adsSdk: postBid: Inmobi: interstitial: load: SDK not initialized, returning.")
                return false
            }

            val context: Activity = AndroidData.getContext() ?: return false

            // Runs after the initialized and Activity checks, so a load that returns false early
            // sends no consent update.
            updateConsentSettings()
            println("mediation log: adsSdk: postBid: Inmobi: Interstitial: load: sending load call.")

            // One request id is shared by both ad types, so loading either type overwrites it.
            instanceRequestId = requestId

            // Each load creates a new ad and a new listener, replacing any earlier instance.
            interstitialAd = InMobiInterstitial(context, networkPlacementId.toLong(),
                getInterstitialAdListener(networkPlacementId, networkCallbacks))
            // A NumberFormatException from toLong above is thrown before this line, so no instance
            // is stored and the catch returns false.
            interstitialAd!!.load()

            return true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    /**
     * Mirrors loadInterstitialAd for type 3: the same checks and false returns, a fresh instance
     * in rewardedAd with its own listener, and the shared request id overwritten.
     */
    override
    fun loadRewardedAd(networkPlacementId: String, requestFloor: Double, requestId: Int, networkCallbacks: NetworkCallbackInterface): Boolean {
        try {
            if (!isInitialized()) {
                println("mediation log: adsSdk: postBid: Inmobi: rewarded: load: SDK not initialized, returning")
                return false
            }

            val context: Activity = AndroidData.getContext() ?: return false

            updateConsentSettings()
            println("mediation log: adsSdk: postBid: Inmobi: rewarded: load: sending load call.")

            // Overwrites any id that an interstitial load has set, so requestId reflects whichever
            // type loaded last.
            instanceRequestId = requestId

            rewardedAd = InMobiInterstitial(context, networkPlacementId.toLong(),
                getRewardedAdListener(networkPlacementId, networkCallbacks))
            rewardedAd!!.load()

            return true
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    /**
     * Loaded means an instance exists and is ready to show. Unknown ad types return false.
     */
    override
    fun isAdLoaded(adType: Int): Boolean {
        try {
            return when (adType) {
                // The null check comes first, so isReady is only called on an instance that
                // exists.
                1 -> interstitialAd != null && interstitialAd!!.isReady()
                3 -> rewardedAd != null && rewardedAd!!.isReady()
                else -> false
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    /**
     * True as soon as an instance exists, even before it has loaded or after it has failed. Use
     * isAdLoaded for readiness.
     */
    override
    fun isAdActive(adType: Int): Boolean {
        return when (adType) {
            1 -> interstitialAd != null
            3 -> rewardedAd != null
            else -> false
        }
    }

    /**
     * An ad type other than 1 or 3 only resets the request id.
     */
    override
    fun destroy(adType: Int) {
        try {
            // A type other than 1 or 3 leaves both ad slots and listeners in place.
            if (adType == 1) {
                println("mediation log: adsSdk: postBid: Inmobi: interstitial: Destroying Ad.")
                // The callbacks are detached before the references are dropped, so any later
                // events on this listener have nothing to forward to.
                interstitialListener?.setCallbacks(null)
                interstitialAd = null
                interstitialListener = null
            } else if (adType == 3) {
                println("mediation log: adsSdk: postBid: Inmobi: rewarded: Destroying Ad.")
                rewardedListener?.setCallbacks(null)
                rewardedAd = null
                rewardedListener = null
            }

            // -1 means no request is pending. It is reset for either ad type because the field is
            // shared.
            instanceRequestId = -1
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * InMobi takes no loss notification, so this only logs.
     */
    override
    fun sendLossNotif(adType: Int, winnerNetwork: String, revenue: Double) {
        println("mediation log: adsSdk: postBid: Inmobi: loss for adType: $adType winnerNetwork: $winnerNetwork")
    }

    /**
     * Returns true only when the SDK is initialized, an instance exists and that instance is ready
     * at call time. Every other case returns false, including an exception thrown by show.
     */
    override
    fun showInterstitialAd(networkPlacementId: String): Boolean {
        try {
            if (!isInitialized()) {
                println("mediation log: adsSdk: postBid: Inmobi: interstitial: show: SDK not initialized, returning")
                return false
            }
            if (interstitialAd == null) {
                println("mediation log: adsSdk: postBid: Inmobi: interstitial: show: interstitialAd is null, returning")
                return false
            }
            println("mediation log: adsSdk: postBid: Inmobi: interstitial: show: sending show call.")

            // An instance that exists but is not ready falls through to the false below without
            // any show call.
            if (interstitialAd!!.isReady()) {
                interstitialAd!!.show()
                return true
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    /**
     * Applies the same gates as showInterstitialAd, to rewardedAd instead.
     */
    override
    fun showRewardedAd(networkPlacementId: String): Boolean {
        try {
            if (!isInitialized()) {
                println("mediation log: adsSdk: postBid: Inmobi: rewarded: show: SDK not initialized, returning")
                return false
            }
            if (rewardedAd == null) {
                println("mediation log: adsSdk: postBid: Inmobi: rewarded: show: rewardedAd is null, returning")
                return false
            }
            println("mediation log: adsSdk: postBid: Inmobi: rewarded: show: sending show call.")

            if (rewardedAd!!.isReady()) {
                rewardedAd!!.show()
                return true
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

    /**
     * Returns the stored revenue for the type, and 0.0 for any other type.
     */
    override
    fun getRevenue(adType: Int): Double {
        return when (adType) {
            1 -> itLoadedRevenue
            3 -> rvLoadedRevenue
            else -> 0.0
        }
    }

    /**
     * Gives the id of the latest load of either type, or -1 before any load and after destroy.
     */
    override
    val requestId: Int
        get() = instanceRequestId

    /**
     * Banners are not supported here, so both banner calls always return false.
     */
    override
    fun loadBannerAd(networkPlacementId: String): Boolean {
        return false
    }

    override
    fun showBannerAd(networkPlacementId: String): Boolean {
        return false
    }
}

/*
 * Wraps the post-bid interstitial and rewarded formats behind one facade that the mediation layer
 * drives. initialize must run first: it checks the feature flag and the decision maker's phase
 * limit, builds both formats around one shared callback, and sets isInitialized only if at least
 * one format finds the user eligible. Every other public method and every callback returns early
 * until that flag is set, because the lateinit format fields may never have been assigned. Format
 * events flow back through the callback to the decision maker stored in the companion object.
 */
package `in`.mellavo.admon.adSources.postbid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.adSources.postbid.adFormats.PbInterstitial
import `in`.mellavo.admon.adSources.postbid.adFormats.PbRewarded
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.model.adUnitModel.AdUnit

class PostBidAds {

    /**
     * Assigned only inside initialize; reading either one before that would throw, which is why
     * every caller checks isInitialized first.
     */
    private lateinit var pbInterstitial: PbInterstitial
    private lateinit var pbRewarded: PbRewarded

    /**
     * Becomes true only at the end of a successful initialize, and is reset to false if initialize
     * throws.
     */
    private var isInitialized = false

    fun getIsInitialized(): Boolean {
        return isInitialized
    }

    /**
     * Marks that another source loaded an ad of this type during the session; adType values other
     * than 1 or 3 are ignored.
     */
    fun adLoadedOtherSourcesCallback(adType: Int) {
        if(!isInitialized) {
            return
        }

        // 1: interstitial, 3: rewarded
        if(adType == 1) {
            pbInterstitial.sessionAdLoadOtherSources = true
        } else if(adType == 3) {
            pbRewarded.sessionAdLoadOtherSources = true
        }
    }

    /**
     * Unlike pause and resume, both formats get the reload check whether or not the user is
     * eligible for them.
     */
    fun checkReloadRequired() {
        if (!isInitialized) {
            return
        }

        pbInterstitial.checkReloadRequired()
        pbRewarded.checkReloadRequired()
    }

    fun initialize(decisionMakerNative: DecisionMakerInterFace, historicClient: HistoricClient) {
        try {
            // A missing key gives null, which is treated like false; a non-Boolean value makes the
            // cast throw, and the catch below handles it.
            val postBidEnabled = AdmonMediation.instance.admonConfig.featureFlags["postBid"] as Boolean?
            if (postBidEnabled != true) {
                println("mediation log: adsSdk: postBid:  Feature not enabled in game, returning")
                return
            }

            println("mediation log: adsSdk: postBid:  starting initialization.")

            // These are stored before the phase and eligibility checks, so sendPostBidTracking can
            // work even when initialize later returns without setting isInitialized.
            decisionMaker = decisionMakerNative
            postBidTracking = PostBidTrackingHandler(decisionMaker)

            val phase2UserLimitAdTypes = decisionMaker.userPhaseLimitedAdTypes
            // Any positive limited-ad-types phase stops setup here and leaves isInitialized false.
            if (phase2UserLimitAdTypes > 0) {
                println("mediation log: adsSdk: postBid:  limited adTypes phase greater than 0, returning..")
                return
            }

            val pbCallback = PostBidAdsCallback()

            pbInterstitial = PbInterstitial(pbCallback, historicClient, decisionMakerNative)
            pbRewarded = PbRewarded(pbCallback, historicClient, decisionMakerNative)

            // Setup continues if either format is eligible; for example, an eligible interstitial
            // with an ineligible rewarded format still initializes, and isRvEnabledForUser then
            // returns false.
            if(!pbInterstitial.isUserEligible && !pbRewarded.isUserEligible) {
                println("mediation log: adsSdk: postBid:  user not eligible for any adType, returning..")
                return
            }

            isInitialized = true
            println("mediation log: adsSdk: postBid:  marking initialization complete")

            AdmonMediation.instance.admonConfig.trackCounter(
                "ad_tracking_pb",
                "",
                "code_init_callback",
                "",
                historicClient.userCurrDaySessionCount.toString(),
                "",
                ""
            )

            // The decision maker is told only after the flag is set and the init counter has been
            // sent.
            decisionMakerNative.postBidInitComplete()
        }catch (e: Exception){
            // An exception from either format's constructor leaves the instance uninitialized, so
            // every guarded method keeps returning early.
            isInitialized = false
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Only the two post-bid unit names are recognized; any other name yields false.
     */
    fun isAnyAdUnitAvailable(adUnitName: String): Boolean {
        if (!isInitialized) {
            return false
        }

        return if(adUnitName == PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME) {
            pbInterstitial.isAdAvailable()
        } else if(adUnitName == PostBidConstants.PB_REWARDED_AD_UNIT_NAME) {
            pbRewarded.isAdAvailable()
        } else {
            false
        }
    }

    fun isItEnabledForUser(): Boolean {
        if (!isInitialized) {
            return false
        }

        return pbInterstitial.isUserEligible
    }

    fun isRvEnabledForUser(): Boolean {
        if(!isInitialized) {
            return false
        }

        return pbRewarded.isUserEligible
    }

    fun onAppPause() {
        if (!isInitialized) {
            return
        }

        // Only formats the user is eligible for receive pause and resume events.
        if (pbInterstitial.isUserEligible) {
            pbInterstitial.onAppPaused()
        }

        if (pbRewarded.isUserEligible) {
            pbRewarded.onAppPaused()
        }
    }

    fun onAppResume() {
        if (!isInitialized) {
            return
        }

        if (pbInterstitial.isUserEligible) {
            pbInterstitial.onAppResume()
        }

        if (pbRewarded.isUserEligible) {
            pbRewarded.onAppResume()
        }
    }

    fun showAnyAdUnitAvailable(adUnitName: String): Boolean {
        if (!isInitialized) {
            return false
        }

        // The request is logged even for an unknown unit name, which then returns false without
        // reaching any format.
        println("mediation log: adsSdk: postBid: sending show request to $adUnitName")

        return if(adUnitName == PostBidConstants.PB_INTERSTITIAL_AD_UNIT_NAME) {
            pbInterstitial.showRequest()
        } else if(adUnitName == PostBidConstants.PB_REWARDED_AD_UNIT_NAME) {
            pbRewarded.showRequest()
        } else {
            false
        }
    }

    companion object {
        /**
         * Shared by all instances; the inner callback reads it, so events go to the decision maker
         * from the latest initialize that got past the feature flag.
         */
        private lateinit var decisionMaker: DecisionMakerInterFace
        private var postBidTracking: PostBidTrackingHandler? = null

        /**
         * Does nothing until an initialize call has created the tracking handler, because
         * postBidTracking stays null before then.
         */
        fun sendPostBidTracking(trackC: String, placementType: Int, trackingData: Map<String, String>) {
            postBidTracking?.sendPostBidTracking(trackC, placementType, trackingData)
        }
    }

    /**
     * An inner class so each callback can read the owning instance's isInitialized; events that
     * arrive before init completes are dropped.
     */
    inner class PostBidAdsCallback : CallbackInterface {

        override fun onAdClicked(adUnitId: String, networkPlacement: String, requestId: Int) {
            if (!isInitialized) {
                return
            }

            decisionMaker.onAdClicked(3, adUnitId)
        }

        override fun onAdDisplayFailed(adUnitId: String, networkPlacement: String, requestId: Int) {
            if (!isInitialized) {
                return
            }

            decisionMaker.onAdDisplayFailed(3, adUnitId, "")

            // After a failed display, as after a hide, the matching AdUnit, if the decision maker
            // finds one for the id, has its currently-used-as state reset.
            val adUnit: AdUnit? = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            adUnit?.resetCurrentlyUsedAs()
        }

        override fun onAdDisplayed(adUnitId: String, revenue: Double, network: String, networkPlacement: String, requestId: Int) {
            if (!isInitialized) {
                return
            }

            decisionMaker.onAdDisplayed(3, adUnitId, revenue)

            // A displayed ad reports its revenue twice: once as a display event and again as paid
            // revenue with the network name.
            decisionMaker.onRevenuePaid(3, adUnitId, revenue,
                true, revenue.toString(), "", "", network
            )
        }

        override fun onAdHidden(adUnitId: String, networkPlacement: String, requestId: Int) {
            if (!isInitialized) {
                return
            }

            decisionMaker.onAdHidden(3, adUnitId)

            val adUnit: AdUnit? = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            adUnit?.resetCurrentlyUsedAs()
        }

        override fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String) {
            if(!isInitialized) {
                return
            }

            decisionMaker.onAdLoadFailed(3, adUnitId, errorMessage)
        }

        override fun onAdLoaded(adUnitId: String, revenue: Double, networkKey: String, networkPlacement: String, creativeId: String?) {
            if(!isInitialized) {
                return
            }

            decisionMaker.onAdLoaded(3, adUnitId, revenue)
        }

        override fun onUserRewarded(adUnitId: String, networkPlacement: String, requestId: Int) {
            if (!isInitialized) {
                return
            }

            decisionMaker.onUserRewarded(adUnitId)
        }

        override fun onSdkInitialized(network: String) {
            // Empty
        }
    }
}

/*
 * Runs post-bid mediation for rewarded ads, using ad type 3. It picks a runtime config string from
 * the admon_postbid experiment variant. It sends a rewarded load request to every network in
 * networkObj, with tracking for each, and shows the network recorded in loadedNetwork. Requests
 * and shows are skipped until the user is eligible and network init has completed. Every show
 * attempt ends by reporting pb_rv_adUnit and resetting it to not loaded with a zero cpm.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.features.historicClient.HistoricClient

class PbRewarded(
    postBidAdsCallback: PostBidAds.PostBidAdsCallback,
    historicClient: HistoricClient,
    private val decisionMaker: DecisionMakerInterFace,
) : PbAdModel(
    3,
    historicClient,
    postBidAdsCallback,
    decisionMaker
) {
    /**
     * This runs during construction, after the superclass has already been built with ad type 3.
     */
    init {
        println("mediation log: adsSdk: postBid: 3: starting RV initialization")
        initialize()
    }

    /**
     * Variant 0 is the control group and gets an empty string. Variants 1 and 2 each read their
     * own rewarded runtime key. Any other variant, or an exception from the config, returns an
     * empty string.
     */
    override fun getRuntimeString(): String {
        try {
            val experimentVariant =
                AdmonMediation.getInstance().admonConfig.getExperimentVariant("admon_postbid")
            if (experimentVariant == 0) {
                println("mediation log: adsSdk: postBid: 3: experiment in control, Returning..")
                return ""
            }

            if (experimentVariant == 1) {
                return AdmonMediation.getInstance().admonConfig.getRuntime("admon_pb_rv_var1")
            }

            if (experimentVariant == 2) {
                return AdmonMediation.getInstance().admonConfig.getRuntime("admon_pb_rv_var2")
            }
        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return ""
    }


    override fun sendRequestToNetworks() {
        if (!isUserEligible || !networkInitCompleted) return
        println("mediation log: adsSdk: postBid: 3: sending request to networks")
        super.sendRequestToNetworks()

        // One map is shared across the whole loop. requestTrackO is rewritten for each network as
        // the request tag joined to the network key with an @.
        val trackingValues = getCommonTrackingValues()
        trackingValues["requestId"] = requestId.toString()
        trackingValues["requestTrackG"] = requestTrackG
        trackingValues["requestReason"] = requestReason

        for (network in networkObj.keys) {
            println("mediation log: adsSdk: postBid: 3: sending request to $network")
            trackingValues["requestTrackO"] = "$requestTrackO@$network"
            PostBidAds.sendPostBidTracking(
                "request",
                3,
                trackingValues
            )

            val adNetworkModel = networkObj[network]!!
            // Each accepted request raises liveRequestCount. A refusal is tracked as load_fail
            // with sdk_not_initialized and the network key.
            if (adNetworkModel.sendRewardedLoadRequest(requestFloor, requestId)) {
                liveRequestCount++
            } else {
                //SDK NOT INITIALIZED
                trackingValues["error"] = "sdk_not_initialized"
                trackingValues["network"] = network
                PostBidAds.sendPostBidTracking("load_fail", 3, trackingValues)
            }
        }
    }

    override fun showRequest(): Boolean {
        if (!isUserEligible || !networkInitCompleted) return false

        try {
            var returnValue = false

            if (loadedNetwork.isNotEmpty()) {
                println("mediation log: adsSdk: postBid: 3: sending rewarded show request to $loadedNetwork")
                // Every outstanding load request is ended before the show, without checking
                // liveRequestCount first.
                terminateAllLiveRequests()
                val loadedNetworkModel = networkObj[loadedNetwork]!!

                returnValue =
                    loadedNetworkModel.sendRewardedShowRequest()
            }
            println("mediation log: adsSdk: postBid: 3: final rewarded show status returning to game $returnValue")
            if (returnValue)
                isAdShowCompleted = false

            // This reset runs whether or not the show succeeded, including when no network had
            // loaded.
            val adUnit = decisionMaker.getAdUnitForAdUnitId("pb_rv_adUnit")
            if (adUnit != null) {
                AdmonMediation.getInstance().featureController.unifiedTracking.viewRequest(adUnit)
                adUnit.loaded = false
                adUnit.cpm = 0.0
            }

            return returnValue
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }
}

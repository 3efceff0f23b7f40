/*
 * Turns raw network SDK callbacks, which carry only a network placement id, into post-bid
 * callbacks keyed by ad unit id. setNetworkInstance must supply the owning PbNetworkModel and
 * network key before any event arrives. Only onAdLoadFailed, onAdLoaded and onSdkInitialized check
 * for this and return quietly if it has not happened. Each event maps its placement id back to an
 * ad type through the model's placement map. Load results clear the model's active flag for that
 * type, failures and hides destroy the request, and the event is then forwarded to
 * PbAdModel.NetworkCallbacks. Placement ids with no known type are dropped.
 */
package `in`.mellavo.admon.adSources.postbid.networks

import `in`.mellavo.admon.adSources.postbid.adFormats.PbAdModel
import `in`.mellavo.admon.networks.NetworkCallbackInterface

class PbNetworkCallbacks(private val networkCallbacks: PbAdModel.NetworkCallbacks) :
    NetworkCallbackInterface {

    /**
     * Both fields are set together by setNetworkInstance. Reading either one before that call
     * throws.
     */
    private lateinit var pBNetworkModel: PbNetworkModel
    private lateinit var networkKey: String

    fun setNetworkInstance(instance: PbNetworkModel, network: String) {
        this.pBNetworkModel = instance
        this.networkKey = network
    }

    /**
     * Searches the map's values for the placement id, and if several entries match, the last one
     * seen wins. A null map or no match leaves adType at -1. That value, or any type other than 1
     * or 3, yields null. For example, a placement stored under key 3 gives (3, pb_rv_adUnit).
     */
    private fun getAdUnitIdForNetworkPlacement(networkPlacementId: String): Pair<Int, String>? {
        val placementIdMapForNetwork = pBNetworkModel.getPlacementIdMapForNetwork()
        var adType = -1
        placementIdMapForNetwork?.forEach {
            if (it.value == networkPlacementId) {
                adType = it.key
            }
        }
        return when (adType) {
            1 -> {
                Pair(1, "pb_it_adUnit")
            }
            3 -> {
                Pair(3, "pb_rv_adUnit")
            }
            else -> {
                null
            }
        }
    }

    override fun onAdClicked(networkPlacementId: String, requestId: Int) {
        println("mediation log: adsSdk: postBid: $networkKey: onAdClicked: $networkPlacementId")
        val adUnitIdForNetworkPlacement =
            getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onAdClicked(adUnitIdForNetworkPlacement.second, networkPlacementId, requestId)
    }

    /**
     * The failed request is destroyed before the ad unit is told of the failure.
     */
    override fun onAdDisplayFailed(networkPlacementId: String, requestId: Int) {
        println("mediation log: adsSdk: postBid: $networkKey: onAdDisplayFailed: $networkPlacementId")
        val adUnitIdForNetworkPlacement =
            getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        pBNetworkModel.destroyRequest(
            adUnitIdForNetworkPlacement.first, false, LinkedHashMap(),
            requestId
        )
        networkCallbacks.onAdDisplayFailed(adUnitIdForNetworkPlacement.second, networkPlacementId, requestId)
    }

    /**
     * Unlike a hide or a display failure, a successful display does not destroy the request.
     */
    override fun onAdDisplayed(
        networkPlacementId: String,
        revenue: Double,
        network: String,
        requestId: Int
    ) {
        println("mediation log: adsSdk: postBid: $networkKey: onAdDisplayed: $networkPlacementId")
        val adUnitIdForNetworkPlacement =
            getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onAdDisplayed(
            adUnitIdForNetworkPlacement.second,
            revenue,
            network,
            networkPlacementId,
            requestId
        )

    }

    override fun onAdHidden(networkPlacementId: String, requestId: Int) {
        println("mediation log: adsSdk: postBid: $networkKey: onAdHidden: $networkPlacementId")
        val adUnitIdForNetworkPlacement =
            getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        pBNetworkModel.destroyRequest(
            adUnitIdForNetworkPlacement.first, false, LinkedHashMap(),
            requestId
        )
        networkCallbacks.onAdHidden(adUnitIdForNetworkPlacement.second, networkPlacementId, requestId)
    }

    /**
     * The networkKey parameter shadows the field, so both the log and the forwarded failure use
     * the key the network passed in.
     */
    override fun onAdLoadFailed(
        networkPlacementId: String,
        networkKey: String,
        errorMessage: String,
        requestId: Int
    ) {

        if (!::pBNetworkModel.isInitialized) return

        println("mediation log: adsSdk: postBid: $networkKey: onAdLoadFailed: $networkPlacementId")
        val adUnitIdForNetworkPlacement =
            getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        // Resets the model's active-request flag for this ad type before the request is destroyed.
        // Only types 1 and 3 get this far.
        when (adUnitIdForNetworkPlacement.first) {
            1 -> {
                pBNetworkModel.setItReqActive(false)
            }
            3 -> {
                pBNetworkModel.setRvReqActive(false)
            }
        }
        pBNetworkModel.destroyRequest(
            adUnitIdForNetworkPlacement.first,
            false,
            LinkedHashMap(),
            requestId
        )
        networkCallbacks.onAdLoadFailed(adUnitIdForNetworkPlacement.second, networkKey, errorMessage)
    }

    override fun onAdLoaded(
        networkPlacementId: String,
        revenue: Double,
        networkKey: String,
        creativeId: String?
    ) {
        if (!::pBNetworkModel.isInitialized) return

        println("mediation log: adsSdk: postBid: $networkKey: onAdLoaded: $networkPlacementId $networkKey")
        val adUnitIdForNetworkPlacement =
            getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        // A load success also resets the active flag, but unlike a failure it does not destroy the
        // request.
        when (adUnitIdForNetworkPlacement.first) {
            1 -> {
                pBNetworkModel.setItReqActive(false)
            }
            3 -> {
                pBNetworkModel.setRvReqActive(false)
            }
        }
        networkCallbacks.onAdLoaded(
            adUnitIdForNetworkPlacement.second,
            revenue,
            networkKey,
            networkPlacementId,
            creativeId
        )
    }

    override fun onSdkInitialized(network: String) {
        if (!::pBNetworkModel.isInitialized) return
        // The flag kept on the model means the SDK-initialized event is forwarded only once per
        // model, however often the network reports it.
        if (!pBNetworkModel.getSdkInitCallbackSent()) {
            pBNetworkModel.setSdkInitCallbackSent(true)
            networkCallbacks.onSdkInitialized(network)
        }
    }

    override fun onUserRewarded(networkPlacementId: String, requestId: Int) {
        println("mediation log: adsSdk: postBid: $networkKey: onUserRewarded: $networkPlacementId")
        val adUnitIdForNetworkPlacement =
            getAdUnitIdForNetworkPlacement(networkPlacementId) ?: return
        networkCallbacks.onUserRewarded(adUnitIdForNetworkPlacement.second, networkPlacementId, requestId)
    }

    /**
     * This passes straight through with no placement lookup, so the ad type comes from the caller.
     */
    fun sendViewRequestTracking(requestId: Int, adType: Int, networkPlacementId: String) {
        networkCallbacks.sendViewRequestTracking(requestId, adType, networkPlacementId)
    }
}

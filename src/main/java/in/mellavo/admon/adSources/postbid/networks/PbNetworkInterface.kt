/*
 * Declares what a post-bid network model must support: interstitial and rewarded loads and shows,
 * where a load reports whether it was accepted, plus loss notification, termination and an
 * activity check by ad type.
 */
package `in`.mellavo.admon.adSources.postbid.networks

interface PbNetworkInterface {
    fun sendInterLoadRequest(requestFloor: Double, requestId: Int): Boolean
    fun sendInterShowRequest(): Boolean
    fun sendRewardedLoadRequest(requestFloor: Double, requestId: Int): Boolean
    fun sendRewardedShowRequest(): Boolean

    fun sendLossNotifAndDestroy(
        adType: Int,
        winnerNetwork: String,
        revenue: Double,
        trackingData: MutableMap<String, String>
    )

    fun terminateRequest(adType: Int, requestId: Int)
    fun isRequestActive(adType: Int): Boolean
}

/*
 * Sets the contract an ad network integration follows. Mediation initializes it with callbacks,
 * loads and shows banner, interstitial and rewarded ads by placement, then queries, destroys or
 * reports an auction loss by integer ad type.
 */
package `in`.mellavo.admon.networks

interface NetworkInterface {
    val requestId: Int

    fun initialize(networkCallbacks: NetworkCallbackInterface): Boolean

    fun loadBannerAd(networkPlacementId: String): Boolean

    fun showBannerAd(networkPlacementId: String): Boolean

    /**
     * Interstitial and rewarded loads take a floor, a requestId and callbacks with each request,
     * which banner loads do not.
     */
    fun loadInterstitialAd(
        networkPlacementId: String,
        requestFloor: Double,
        requestId: Int,
        networkCallbacks: NetworkCallbackInterface,
    ): Boolean

    fun showInterstitialAd(networkPlacementId: String): Boolean

    fun loadRewardedAd(
        networkPlacementId: String,
        requestFloor: Double,
        requestId: Int,
        networkCallbacks: NetworkCallbackInterface,
    ): Boolean

    fun showRewardedAd(networkPlacementId: String): Boolean

    fun getRevenue(adType: Int): Double

    fun isAdLoaded(adType: Int): Boolean

    fun isAdActive(adType: Int): Boolean

    fun destroy(adType: Int)

    fun sendLossNotif(
        adType: Int,
        winnerNetwork: String,
        revenue: Double,
    )
}

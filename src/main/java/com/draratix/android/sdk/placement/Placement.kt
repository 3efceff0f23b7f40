/*
 * Each load has a suspending form that returns whether an ad loaded and a listener form; the
 * bidResponse variants load from a given bid response.
 */
package com.draratix.android.sdk.placement

/** An ad placement: load an ad for it, ask whether one is ready, show it. */
interface Placement {
    val type: PlacementType
    val name: String
    val isAdAvailable: Boolean

    suspend fun loadAd(): Boolean

    fun loadAd(listener: DraraTixLoadAdListener)

    suspend fun loadAd(bidResponse: String): Boolean

    fun loadAd(bidResponse: String, listener: DraraTixLoadAdListener)

    fun setPlacementExpiryListener(listener: DraraTixPlacementExpiryListener?)

    fun showAd(listener: DraraTixShowListener)
}

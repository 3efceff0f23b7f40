/*
 * Loading suspends and reports success as a Boolean, while the availability check and showing are
 * plain calls. Every method is keyed by the placement name.
 */
package app.placement

/**
 * Does the work for a placement: loads ads (also from a bid response), tells whether one is ready
 * and shows it.
 */
interface PlacementDelegate {
    suspend fun loadAd(placementName: String): Boolean

    suspend fun loadBidAd(placementName: String, bidResponse: String): Boolean

    fun isAdAvailable(placementName: String): Boolean

    fun showAd(placementName: String)
}

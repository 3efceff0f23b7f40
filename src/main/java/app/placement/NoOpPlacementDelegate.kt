/*
 * Placement delegate that fails every load, reports no ad available, and ignores show requests.
 */
package app.placement

/**
 * PlacementController gives this to placements it creates on demand with type INVALID.
 */
internal class NoOpPlacementDelegate : PlacementDelegate {

    override suspend fun loadBidAd(placementName: String, bidResponse: String): Boolean {
        return false
    }

    override fun isAdAvailable(placementName: String): Boolean {
        return false
    }

    override suspend fun loadAd(placementName: String): Boolean {
        return false
    }

    override fun showAd(placementName: String) {
        // No-op
    }
}

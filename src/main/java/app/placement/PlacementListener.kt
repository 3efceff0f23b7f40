/*
 * Three callbacks, each naming only the placement affected, and none of them returns anything.
 */
package app.placement

/**
 * What the JS core reports about placements (JS object "HYPRPlacementListener").
 */
interface PlacementListener {
    fun adImpression(placementName: String)

    fun onAdCleared(placementName: String)

    fun onAdExpired(placementName: String)
}

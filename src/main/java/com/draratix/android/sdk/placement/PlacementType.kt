/*
 * Four kinds, with INVALID kept apart from the three real ad formats.
 */
package com.draratix.android.sdk.placement

/** Kind of a placement: interstitial, rewarded, banner, or INVALID when it does not exist. */
enum class PlacementType {
    INTERSTITIAL,
    REWARDED,
    BANNER,
    INVALID,
}

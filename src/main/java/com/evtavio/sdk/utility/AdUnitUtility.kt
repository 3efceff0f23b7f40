package com.evtavio.sdk.utility

import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.InternalAudioAd

/**
 * A utility class responsible for converting between ad unit IDs and internal
 * configurations.
 *
 * This class offers two primary functions:
 *
 * 1. Converting an ad unit ID to an internal configuration.
 * 2. Converting an internal configuration to an ad unit ID.
 */
class AdUnitUtility {
    /**
     * The two mappings are not symmetric: adUnitToConfig throws on an unknown ID, while
     * internalAudioAdToAdUnit returns a string starting with "Invalid placement:".
     */
    companion object {
        /**
         * Converts an ad unit ID to a pair of banner size and placement enumerations.
         *
         * This method maps a predefined set of ad unit IDs to their corresponding banner
         * size and placement settings, facilitating the conversion between external ad
         * unit identifiers and internal configuration parameters.
         *
         * @param adUnitId The ad unit ID to be converted. It should be one of the
         *   predefined IDs, such as "rewarded_300x250" or "skippable_320x50".
         * @return A pair consisting of the corresponding banner size and placement enums
         *   for the given ad unit ID.
         * @throws IllegalArgumentException if an invalid ad unit ID is provided.
         */
        fun adUnitToConfig(adUnitId: String) = when(adUnitId) {
            "rewarded_300x250" -> Pair(InternalBannerSize.MEDIUM_RECTANGLE, Placement.REWARDED)
            "skippable_320x50" -> Pair(InternalBannerSize.MOBILE_LEADERBOARD, Placement.SKIPPABLE)
            "rewarded_320x50" -> Pair(InternalBannerSize.MOBILE_LEADERBOARD, Placement.REWARDED)
            "background_300x250" -> Pair(InternalBannerSize.NO_BANNER, Placement.BACKGROUND)
            "skippable_300x250" -> Pair(InternalBannerSize.MEDIUM_RECTANGLE, Placement.SKIPPABLE)
            else -> throw IllegalArgumentException("Invalid ad unit id: $adUnitId")
        }

        /**
         * Converts an [InternalAudioAd] to an ad unit ID.
         * @param ad The [InternalAudioAd] to be converted.
         * @return The ad unit ID corresponding to the passed in ad.
         */
        fun internalAudioAdToAdUnit(ad: InternalAudioAd): String {
            // A null companionBanner gives a null size, which falls to the final else branch.
            val bannerSize = ad.companionBanner?.bannerSize
            val placement = ad.placement
            return when(bannerSize) {
                // Only SKIPPABLE and REWARDED have a 320x50 ID, and any other placement yields the
                // "Invalid placement:" string.
                InternalBannerSize.MOBILE_LEADERBOARD -> when(placement) {
                    Placement.SKIPPABLE -> "skippable_320x50"
                    Placement.REWARDED -> "rewarded_320x50"
                    else -> "Invalid placement: ${ad.placement}"
                }
                InternalBannerSize.MEDIUM_RECTANGLE -> when(placement) {
                    Placement.SKIPPABLE -> "skippable_300x250"
                    Placement.REWARDED -> "rewarded_300x250"
                    else -> "Invalid placement: ${ad.placement}"
                }
                // NO_BANNER maps to background_300x250 whatever the placement, matching
                // adUnitToConfig's NO_BANNER and BACKGROUND pair.
                InternalBannerSize.NO_BANNER -> "background_300x250"
                else -> "Invalid placement: ${ad.placement}"
            }
        }
    }
}

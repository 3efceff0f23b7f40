/*
 * Adds NO_BANNER to the two public sizes; BannerSize.toInternal never returns it.
 */
package com.evtavio.sdk.data.enums

/**
 * Companion banner size the SDK works with: 300x250, 320x50, or no banner at all (background
 * placements).
 */
enum class InternalBannerSize {
    NO_BANNER,
    MEDIUM_RECTANGLE,
    MOBILE_LEADERBOARD
}

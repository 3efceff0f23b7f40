/*
 * Public sizes an app can choose, each mapped to the internal size of the same name.
 */
package com.evtavio.sdk.data.enums

/**
 * Banner size an app gives in its BannerConfiguration: MEDIUM_RECTANGLE is 300x250 and
 * MOBILE_LEADERBOARD is 320x50.
 */
enum class BannerSize {
    MEDIUM_RECTANGLE,
    MOBILE_LEADERBOARD;

    /**
     * The matching size used inside the SDK.
     */
    fun toInternal(): InternalBannerSize = when (this) {
        MEDIUM_RECTANGLE -> InternalBannerSize.MEDIUM_RECTANGLE
        MOBILE_LEADERBOARD -> InternalBannerSize.MOBILE_LEADERBOARD
    }
}

/*
 * Declares the companion banner's size, bitmap, fallback flag and click target as mutable nullable
 * properties, so implementers set them and readers must null-check each one.
 */
package com.evtavio.sdk.data.models

import android.graphics.Bitmap
import com.evtavio.sdk.data.enums.InternalBannerSize

/**
 * The banner shown beside an audio ad. backupBanner is true when the fallback image is shown in
 * place of the ad's own banner.
 */
interface CompanionBanner {
    var bannerSize: InternalBannerSize?
    var image: Bitmap?
    var backupBanner: Boolean?
    var clickThroughUrl: String?
}

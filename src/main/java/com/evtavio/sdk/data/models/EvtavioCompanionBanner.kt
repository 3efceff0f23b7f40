/*
 * Implements CompanionBanner with a mutable, nullable size, bitmap, backup flag and click-through
 * URL, plus a fixed BannerContent payload.
 */
package com.evtavio.sdk.data.models

import android.graphics.Bitmap
import com.evtavio.sdk.data.enums.InternalBannerSize

class EvtavioCompanionBanner(
    override var bannerSize: InternalBannerSize?,
    val content: BannerContent,
    override var image: Bitmap?,
    override var backupBanner: Boolean?,
    override var clickThroughUrl: String?,
) : CompanionBanner

/*
 * Mutable holder for a banner bitmap, click-through URL and backup-banner flag, all nullable and
 * null by default.
 */
package com.evtavio.sdk.data.models

import android.graphics.Bitmap

class EvtavioBannerData(
    var backupBanner: Boolean? = null,
    var image: Bitmap? = null,
    var clickThroughUrl: String? = null,
)

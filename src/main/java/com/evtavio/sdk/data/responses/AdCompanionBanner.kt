/*
 * Companion banner details; its string fields may be null, but size and tracking events are
 * required.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.requests.Size

data class AdCompanionBanner(
    val url: String?,
    val clickthroughUrl: String?,
    val mimeType: String?,
    val size: Size,
    val trackingEvents: BannerTrackingEvents,
    val markup: String?
)

package com.evtavio.sdk.data.requests

/**
 * The companion banner an ad may carry: its size in pixels, the accepted image types and whether
 * HTML markup is accepted.
 */
data class CompanionBanner(
    val size: Size,
    val mimeTypes: List<String>,
    val allowMarkup: Boolean
)

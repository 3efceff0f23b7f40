/*
 * Banner tracking lists for impressions and clicks; neither list may be null.
 */
package com.evtavio.sdk.data.responses

data class BannerTrackingEvents(
    val impression: List<String>,
    val click: List<String>
)

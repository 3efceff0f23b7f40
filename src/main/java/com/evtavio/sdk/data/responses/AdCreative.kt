/*
 * Creative media with audio tracking events; companionBanner defaults to null when omitted.
 */
package com.evtavio.sdk.data.responses

data class AdCreative(
    val url: String,
    val mimeType: String,
    val duration: Float,
    val trackingEvents: AudioTrackingEvents,
    val companionBanner: AdCompanionBanner? = null
)

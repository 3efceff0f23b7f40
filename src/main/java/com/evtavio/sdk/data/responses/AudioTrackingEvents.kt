/*
 * Tracking lists for each playback event, from impression through the quartiles to stop; no list
 * is nullable, so an unused event needs an empty list.
 */
package com.evtavio.sdk.data.responses

data class AudioTrackingEvents(
    val impression: List<String>,
    val start: List<String>,
    val firstQuartile: List<String>,
    val midpoint: List<String>,
    val thirdQuartile: List<String>,
    val complete: List<String>,
    val pause: List<String>,
    val resume: List<String>,
    val cancel: List<String>,
    val skip: List<String>,
    val stop: List<String>
)

package com.evtavio.sdk.data.responses

/**
 * At most `impressions` ad segments per window of `duration` seconds.
 */
data class FrequencyCap(
    val impressions: Int,
    val duration: Float
)

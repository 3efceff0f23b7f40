package com.evtavio.sdk.data.callbacks

/**
 * The ads of one segment: their ids in playing order and their summed duration in seconds.
 */
data class EvtavioAdSequence(
    val adUnitId: String,
    val adIds: List<String>,
    val totalDuration: Float
)

package com.evtavio.sdk.data.callbacks

/**
 * Describes an ad that is ready to play, passed to IEvtavioCallback.onAdDataAvailable. The
 * duration is in seconds.
 */
data class EvtavioAdData(
    val adUnitId: String,
    val adId: String,
    val duration: Float
)

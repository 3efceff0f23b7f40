package com.evtavio.sdk.data.callbacks

/**
 * eCPM paid for an ad that started playing, passed to IEvtavioCallback.onAdPaid.
 */
data class EvtavioAdEcpm(
    val ecpm: Float
)

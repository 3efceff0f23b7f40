package com.evtavio.sdk.data.requests

/**
 * Audio state of the device; initialVolume is the media volume as a fraction of its maximum.
 */
data class Audio(
    val silent: Boolean,
    val initialVolume: Float,
    val headphone: Boolean
)

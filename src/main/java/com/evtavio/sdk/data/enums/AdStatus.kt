/*
 * Three states only; the pause reasons themselves are not carried here.
 */
package com.evtavio.sdk.data.enums

/**
 * Playback state reported by EvtavioPlugin.adStatus: IDLE while no ad segment runs, PAUSED while a
 * segment runs with at least one pause reason, PLAYING otherwise.
 */
enum class AdStatus {
    IDLE,
    PAUSED,
    PLAYING
}

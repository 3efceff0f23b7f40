/*
 * Five end states; unlike AdPlaybackStatus it has no start, pause or resume.
 */
package com.evtavio.sdk.data.enums

/**
 * How the playback of one ad ended.
 */
enum class AdPlaybackResult {
    FINISHED,
    FAILED,
    SKIPPED,
    STOPPED,
    CANCELED
}

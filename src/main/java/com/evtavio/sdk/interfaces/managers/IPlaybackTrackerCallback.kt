package com.evtavio.sdk.interfaces.managers

/**
 * Receives the playback position on every tick of the progress tracker.
 */
interface IPlaybackTrackerCallback {

    /**
     * @param currentPosition The playback position in milliseconds, or null when unknown.
     * @param contentDuration The duration of the ad in milliseconds.
     */
    fun onPostPlaybackTimer(currentPosition: Long?, contentDuration: Long)
}

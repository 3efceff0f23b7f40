/*
 * Requests transient focus on the music stream through the deprecated listener calls, and returns
 * a failed result when no AudioManager was supplied.
 */
package com.evtavio.sdk.utility

import android.media.AudioManager

/**
 * Audio focus through the listener-based calls used before API 26.
 */
class PreOreoAudioFocusHandler(private val audioManager: AudioManager?) : IAudioFocusHandler {

    @Suppress("DEPRECATION")
    override fun requestAudioFocus(listener: AudioManager.OnAudioFocusChangeListener): Int {
        return audioManager?.requestAudioFocus(
            listener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        ) ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
    }

    @Suppress("DEPRECATION")
    override fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener) {
        // Pass the same listener instance used for the request, since the platform matches the
        // abandon by listener.
        audioManager?.abandonAudioFocus(listener)
    }
}

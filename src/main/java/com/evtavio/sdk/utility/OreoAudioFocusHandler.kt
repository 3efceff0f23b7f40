/*
 * Builds an AudioFocusRequest for each request with the supplied builder and keeps it for
 * abandoning. Without an AudioManager it returns a failed result.
 */
package com.evtavio.sdk.utility

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

import androidx.annotation.RequiresApi

import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

/**
 * Audio focus through AudioFocusRequest (API 26 and above). The last request is kept, because
 * abandoning needs the same request object.
 */
@RequiresApi(Build.VERSION_CODES.O)
class OreoAudioFocusHandler(
    private val audioManager: AudioManager?,
    private val audioFocusRequestBuilder: IAudioFocusRequestBuilder
) : IAudioFocusHandler {
    private var focusRequest: AudioFocusRequest? = null

    override fun requestAudioFocus(listener: AudioManager.OnAudioFocusChangeListener): Int {
        // The shared builder gets the new listener each time, so the stored request always matches
        // the latest call.
        val request = audioFocusRequestBuilder.setOnAudioFocusChangeListener(listener).build()
        focusRequest = request
        return audioManager?.requestAudioFocus(request) ?: AudioManager.AUDIOFOCUS_REQUEST_FAILED
    }

    override fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener) {
        // Abandoning uses the stored request; with none stored, nothing is sent to the
        // AudioManager.
        focusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
        focusRequest = null
    }
}

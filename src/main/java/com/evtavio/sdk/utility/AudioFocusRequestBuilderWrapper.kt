package com.evtavio.sdk.utility

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

import androidx.annotation.RequiresApi

import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

/**
 * Isolated implementation of the Oreo audio focus request API.
 */
class AudioFocusRequestBuilderWrapper: IAudioFocusRequestBuilder {

    /**
     * Sets the audio focus change listener on an [AudioFocusRequest.Builder].
     *
     * @param listener The listener to handle audio focus changes.
     * @return The modified [AudioFocusRequest.Builder] instance with the focus change listener set.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun setOnAudioFocusChangeListener(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusRequest.Builder {
        // This requests transient focus. Callers receive the builder rather than a built request,
        // so they must call build() themselves.
        return AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setOnAudioFocusChangeListener(listener)
    }
}

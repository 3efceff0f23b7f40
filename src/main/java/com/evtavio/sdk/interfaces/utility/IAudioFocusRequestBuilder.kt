package com.evtavio.sdk.interfaces.utility

import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

import androidx.annotation.RequiresApi

/**
 * Builds the audio focus request used from Android O on.
 */
interface IAudioFocusRequestBuilder {

    /**
     * A request builder with the listener set; the caller builds it.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun setOnAudioFocusChangeListener(listener: AudioManager.OnAudioFocusChangeListener): AudioFocusRequest.Builder
}

package com.evtavio.sdk.utility

import android.media.AudioManager
import android.os.Build

import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder

/**
 * Factory responsible for creating an [IAudioFocusHandler] based on the device's Android version.
 */
object AudioFocusHandlerFactory {

    /**
     * Creates the appropriate [IAudioFocusHandler] based on the Android version.
     * - For Android Oreo (API level 26) and above, it creates an [OreoAudioFocusHandler].
     * - For versions below Oreo, it creates a [PreOreoAudioFocusHandler].
     *
     * @param audioManager The [AudioManager] instance used to manage audio focus.
     * @return An instance of [IAudioFocusHandler] suitable for the current Android version.
     */
    fun createHandler(audioManager: AudioManager?, audioFocusRequestBuilder: IAudioFocusRequestBuilder): IAudioFocusHandler {
        // Only API 26 and above receive the builder, because AudioFocusRequest exists only from
        // that level. Older versions get a handler that takes just the AudioManager.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            OreoAudioFocusHandler(audioManager, audioFocusRequestBuilder)
        } else {
            PreOreoAudioFocusHandler(audioManager)
        }
    }
}

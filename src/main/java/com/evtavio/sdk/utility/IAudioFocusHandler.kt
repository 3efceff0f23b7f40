/*
 * Two implementations cover the listener API used before API 26 and the AudioFocusRequest API;
 * callers pass the same listener to request and to abandon.
 */
package com.evtavio.sdk.utility

import android.media.AudioManager

/**
 * Requests and abandons the transient audio focus an ad plays with.
 */
interface IAudioFocusHandler {

    /**
     * @return AudioManager.AUDIOFOCUS_REQUEST_GRANTED when the focus was granted.
     */
    fun requestAudioFocus(listener: AudioManager.OnAudioFocusChangeListener): Int

    fun abandonAudioFocus(listener: AudioManager.OnAudioFocusChangeListener)
}

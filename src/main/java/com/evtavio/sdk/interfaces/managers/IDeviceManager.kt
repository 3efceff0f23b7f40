package com.evtavio.sdk.interfaces.managers

import android.content.Context
import android.media.AudioManager

/**
 * Handles device-related functionalities such as audio focus and volume adjustments.
 */
internal interface IDeviceManager {

    /**
     * Callbacks that receive the current volume as a Float each time it is updated. Entries may be
     * null, so callers must skip null slots before invoking them.
     */
    var onCurrentVolumeUpdated: List<((currentVolume: Float) -> Unit)?>

    /**
     * Requests audio focus at the start of playback.
     *
     * @param changeListener The listener to handle audio focus changes.
     */
    fun requestAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?)

    /**
     * Abandons audio focus when playback ends.
     *
     * @param changeListener The listener to be removed.
     */
    fun abandonAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?)

    /**
     * Updates the media volume parameters based on the current device context.
     *
     * @param context The context used to access the audio service for volume adjustment.
     */
    fun updateVolumeParameters(context: Context)

    /**
     * Adjusts volume settings based on audio focus changes.
     *
     * @param focusChange The type of focus change.
     */
    fun onAudioFocusChange(focusChange: Int)
}

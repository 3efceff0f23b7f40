/*
 * Requests audio focus and starts watching system settings when a segment is prepared, and undoes
 * both when the segment is released. Every volume reading goes to the volume listeners and
 * refreshes a process-wide headphone flag. While an ad is loaded, each reading also adds or
 * removes PhoneVolumeLowered by comparing the volume against the playback manager's threshold.
 * Focus callbacks add or remove AudioFocusLost, and both reasons go through the shared pause
 * manager.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.database.ContentObserver
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.provider.Settings

import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IDeviceManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAudioFocusRequestBuilder
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.AudioFocusHandlerFactory
import com.evtavio.sdk.utility.BuildVersionWrapper
import com.evtavio.sdk.utility.IAudioFocusHandler

/**
 * Looks after the device side of playing an ad: the audio focus, the media volume and the
 * headphones. Losing the focus or lowering the volume below the ad's threshold adds a pause
 * reason, and getting it back removes the reason again.
 */
internal class DeviceManager(
    private val context: Context,
    private val handler: Handler,
    private val debug: IAMDebug,
    private val buildVersionWrapper: BuildVersionWrapper,
    private val audioFocusRequestBuilderWrapper: IAudioFocusRequestBuilder,
    private val playbackManager: PlaybackManager,
    private val pauseManager: IAdPauseManager,
    private val settings: EvtavioSettings,
    private val errorHandler: ErrorHandler
) : IDeviceManager, AudioManager.OnAudioFocusChangeListener {

    /**
     * May be null; it is handed as-is to the factory that picks the focus handler.
     */
    private val audioManager: AudioManager? =
        context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    /**
     * The factory picks the implementation; requestAudioFocus and abandonAudioFocus only ever go
     * through this handler.
     */
    private val audioFocusHandler: IAudioFocusHandler =
        AudioFocusHandlerFactory.createHandler(audioManager, audioFocusRequestBuilderWrapper)

    /**
     * Declared as a read-only List but starts out mutable; unsubscribeCallbacks replaces it with a
     * fresh empty list rather than clearing it.
     */
    override var onCurrentVolumeUpdated: List<((currentVolume: Float) -> Unit)?> = mutableListOf()

    /**
     * Prevents registering the observer twice, and unregistering it when it was never registered.
     */
    private var isObservingVolume = false

    /**
     * System volume changes arrive as settings changes; each one rereads the volume.
     */
    private val volumeObserver = object : ContentObserver(handler) {
        // Rereads the volume on any change under the system settings URI, not just volume changes,
        // and runs on the handler given to the constructor.
        override fun onChange(selfChange: Boolean) {
            updateVolumeParameters(context)
        }
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares it and it can be read without one;
         * Volatile makes a write on one thread visible to readers on other threads.
         */
        @Volatile
        private var headphonesConnected = false

        /**
         * Whether headphones were connected when the volume was last read.
         */
        fun isHeadphonesConnected(): Boolean = headphonesConnected
    }

    private fun startObservingVolume() {
        // The flag is set only after a successful registration, so a failed attempt is retried by
        // the next prepareForAdPlay.
        if (isObservingVolume) return
        try {
            // Passing true also delivers changes for descendant URIs under the system settings
            // URI.
            context.contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                volumeObserver
            )
            isObservingVolume = true
        } catch (e: Exception) {
            debug.log("Failed to observe the volume: ${e.message}")
        }
    }

    private fun stopObservingVolume() {
        if (!isObservingVolume) return
        context.contentResolver.unregisterContentObserver(volumeObserver)
        isObservingVolume = false
    }

    @Suppress("DEPRECATION")
    private fun readHeadphonesConnected(audioManager: AudioManager): Boolean {
        // From M on, the output device list is scanned for wired, Bluetooth A2DP or USB headsets;
        // older versions fall back to the deprecated AudioManager flags.
        if (buildVersionWrapper.sdkInt >= Build.VERSION_CODES.M) {
            val headphoneTypes = setOf(
                AudioDeviceInfo.TYPE_WIRED_HEADSET,
                AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                AudioDeviceInfo.TYPE_USB_HEADSET
            )
            return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                .any { it.type in headphoneTypes }
        }
        return audioManager.isWiredHeadsetOn || audioManager.isBluetoothA2dpOn
    }

    /**
     * Takes the audio focus and watches the volume while the segment plays.
     */
    fun prepareForAdPlay(context: Context) {
        // Takes focus first, then starts the observer, then reads the volume at once, because the
        // observer only fires on a later change and the threshold check must apply from the start.
        requestAudioFocus(this)
        startObservingVolume()
        updateVolumeParameters(context)
    }

    /**
     * Gives the focus back when a segment ends and drops the pause reasons the device added, so
     * they do not hold the next segment.
     */
    fun releaseAudioFocusForAds() {
        // Focus is abandoned before the reasons are removed; if these were the last held reasons,
        // the pause manager's all-clear fires inside this call.
        abandonAudioFocus(this)
        stopObservingVolume()
        pauseManager.removePauseReason(PauseAdEnum.AudioFocusLost)
        pauseManager.removePauseReason(PauseAdEnum.PhoneVolumeLowered)
    }

    /**
     * The app is in the foreground again: playback may run, and the volume is read again because
     * it may have changed meanwhile.
     */
    fun onApplicationFocusRestored() {
        // The lifecycle pause is always cleared. The volume is reread only while an ad is loaded,
        // because the threshold check needs one.
        playbackManager.setLifeCyclePaused(false)
        if (playbackManager.audioAd != null) {
            updateVolumeParameters(context)
        }
    }

    fun unsubscribeCallbacks() {
        stopObservingVolume()
        // Drops every volume listener by replacing the list; audio focus is left as it is.
        onCurrentVolumeUpdated = mutableListOf()
    }

    override fun requestAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?) {
        // A null listener turns both focus calls into no-ops.
        if (changeListener == null) return
        try {
            val result = audioFocusHandler.requestAudioFocus(changeListener)
            // A refused or delayed grant is only logged; no pause reason is added.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                debug.log("Audio focus was not granted.")
            }
        } catch (e: Exception) {
            errorHandler.recordError(UnknownError(message = "Failed to request audio focus: ${e.message}"))
        }
    }

    override fun abandonAudioFocus(changeListener: AudioManager.OnAudioFocusChangeListener?) {
        if (changeListener == null) return
        try {
            audioFocusHandler.abandonAudioFocus(changeListener)
        } catch (e: Exception) {
            errorHandler.recordError(UnknownError(message = "Failed to abandon audio focus: ${e.message}"))
        }
    }

    /**
     * Reads the media volume (a fraction of its maximum) and the headphones from the context's
     * AudioManager and passes the volume to the listeners. While an ad is loaded, a volume below
     * its threshold holds it with PhoneVolumeLowered, and raising it again lets it go on.
     */
    override fun updateVolumeParameters(context: Context) {
        // Uses the AudioManager of the passed context, not the field; without one, nothing is read
        // and no listener is notified.
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        try {
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Normalised to the range 0 to 1; for example, level 7 of 15 gives about 0.47. A
            // maximum of 0 reads as silent instead of dividing by zero.
            val currentVolume = if (maxVolume > 0) {
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume
            } else {
                0f
            }
            // Refreshed on every reading, even when no ad is loaded.
            headphonesConnected = readHeadphonesConnected(audioManager)
            onCurrentVolumeUpdated.forEach { it?.invoke(currentVolume) }

            // Listeners hear every reading; only the pause reason needs a loaded ad.
            if (playbackManager.audioAd == null) return
            // With a threshold of 0.3, a volume of 0.2 adds the reason and 0.5 removes it, and a
            // value equal to the threshold counts as loud enough. Repeated readings are harmless,
            // because the pause manager ignores duplicate adds and removes of absent reasons.
            if (currentVolume < playbackManager.volumeThresholdForCurrentAd) {
                pauseManager.addPauseReason(PauseAdEnum.PhoneVolumeLowered)
            } else {
                pauseManager.removePauseReason(PauseAdEnum.PhoneVolumeLowered)
            }
        } catch (e: Exception) {
            debug.log("Failed to read the volume: ${e.message}")
        }
    }

    /**
     * Any loss of focus holds the ad (an ad is not played ducked); regaining it lets it go on.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        // Ducking counts as a full loss; only AUDIOFOCUS_GAIN clears the reason, and any other
        // code changes nothing.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                pauseManager.addPauseReason(PauseAdEnum.AudioFocusLost)
            AudioManager.AUDIOFOCUS_GAIN ->
                pauseManager.removePauseReason(PauseAdEnum.AudioFocusLost)
            else -> {}
        }
    }
}

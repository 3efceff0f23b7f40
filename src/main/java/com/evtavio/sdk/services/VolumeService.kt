/*
 * Reads and raises the music stream volume. The rewarded volume threshold, a fraction of the
 * maximum, sets the minimum volume.
 */
package com.evtavio.sdk.services

import android.media.AudioManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.repositories.SessionRepository
import kotlin.math.ceil

internal class VolumeService(
    private val audioManager: AudioManager,
    private val amDebug: IAMDebug,
    private val sessionRepository: SessionRepository,
) {
    /**
     * Read once at construction; later changes to the stream maximum are not seen.
     */
    private val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    private var currentVolume: Float = 0f
    private val baseVolumeIncrease: Float
        get() = sessionRepository.rewardedVolumeThreshold

    fun getCurrentVolume(): Float {
        val deviceVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        // Returns a fraction: for example, level 7 of 15 gives about 0.47.
        return if (maxVolume > 0) deviceVolume / maxVolume else 0F
    }

    fun setMinVolume() {
        try {
            // Rounds up: a threshold of 0.3 with a maximum of 15 gives ceil(4.5) = 5. Flags 0
            // means no volume UI is shown.
            val minVolume = ceil(baseVolumeIncrease * maxVolume).toInt()
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume, 0)
        } catch (e: Exception) {
            amDebug.log("An error occurred while setting min device volume.")
        }
    }
}

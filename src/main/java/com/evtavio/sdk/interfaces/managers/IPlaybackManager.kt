package com.evtavio.sdk.interfaces.managers

import android.content.Context

import androidx.media3.exoplayer.ExoPlayer

import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.InternalAudioAd

/**
 * Controls ad playback and manages playback states.
 */
internal interface IPlaybackManager {

    /**
     * The media player instance handling audio playback.
     */
    var player: ExoPlayer?

    /**
     * The volume threshold for the currently playing ad.
     */
    var volumeThresholdForCurrentAd: Float

    /**
     * Callbacks executed when the ad is ready to play.
     */
    var onAdReadyToPlay: MutableList<((audioAd: InternalAudioAd) -> Unit)?>

    /**
     * Callbacks executed when the ad resumes playback.
     */
    var onAdResume: MutableList<(() -> Unit)?>

    /**
     * Callbacks executed when the ad is paused.
     */
    var onAdPaused: MutableList<((reason: PauseAdEnum) -> Unit)?>

    /**
     * Callbacks executed when ad playback starts.
     */
    var onAdPlaybackStarted: MutableList<((audioAd: InternalAudioAd) -> Unit)?>

    /**
     * Callbacks executed when ad playback completes.
     */
    var onAdPlaybackCompleted: MutableList<((result: AdPlaybackResult, adUnitId: String) -> Unit)?>

    /**
     * Callbacks executed when the player is released.
     */
    var onPlayerReleased: List<(() -> Unit)?>

    /**
     * Plays an ad and manages playback state.
     *
     * @param context The application context.
     * @param audioAd The audio ad to play.
     */
    fun playAd(context: Context, audioAd: InternalAudioAd)
}

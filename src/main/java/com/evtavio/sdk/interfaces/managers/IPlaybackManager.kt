package com.evtavio.sdk.interfaces.managers

import android.content.Context

import androidx.media3.exoplayer.ExoPlayer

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
    var onAdReadyToPlay: List<((playbackTime: Long) -> Unit)?>

    /**
     * Callbacks executed when the ad resumes playback.
     */
    var onAdResume: List<(() -> Unit)?>

    /**
     * Callbacks executed when the ad is paused.
     */
    var onAdPaused: List<((playbackTime: Long) -> Unit)?>

    /**
     * Callbacks executed when ad playback starts.
     */
    var onAdPlaybackStarted: List<((startTime: Long) -> Unit)?>

    /**
     * Callbacks executed when ad playback completes.
     */
    var onAdPlaybackCompleted: List<((startTime: Long, playbackTime: Long) -> Unit)?>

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

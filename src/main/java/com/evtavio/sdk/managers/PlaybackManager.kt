/*
 * Drives one ExoPlayer through each audio ad. playAd loads a clip, the player listener turns state
 * changes into ready, started, completed and failed callbacks, and the pause manager's
 * first-reason and all-removed events pause or resume playback. Per-ad state is audioAd plus the
 * readyNotified and playbackStarted flags, and every path that starts or ends an ad resets all
 * three together. The player is built on the first ad and reused until resetPlayer releases it.
 */
package com.evtavio.sdk.managers

import android.content.Context

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IAdPauseManager
import com.evtavio.sdk.interfaces.managers.IExoPlayerView
import com.evtavio.sdk.interfaces.managers.IPlaybackManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.VolumeService
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.AdUnitUtility
import com.evtavio.sdk.utility.DefaultExoPlayerBuilderWrapper
import com.evtavio.sdk.utility.LifecycleOwnerWrapperImpl
import com.evtavio.sdk.utility.MediaItemImp

/**
 * Plays the audio of one ad at a time on an ExoPlayer and reports its progress through the
 * callback lists. Playback is held while the pause manager has a reason or the app is in the
 * background, and starts or resumes once both clear. It is used from the main thread.
 */
internal class PlaybackManager(
    private val exoPlayerView: IExoPlayerView,
    private val amDebug: IAMDebug,
    private val lifecycleWrapper: LifecycleOwnerWrapperImpl,
    private val exoPlayerBuilderWrapper: DefaultExoPlayerBuilderWrapper,
    private val mediaItemWrapper: MediaItemImp,
    private val pauseManager: IAdPauseManager,
    private val settings: EvtavioSettings,
    private val sessionRepository: SessionRepository,
    private val volumeService: VolumeService,
    private val errorHandler: ErrorHandler
) : IPlaybackManager {

    /**
     * Shared with the view; null before the first ad and after resetPlayer.
     */
    override var player: ExoPlayer? = null
    /**
     * Minimum device volume for the ad about to play; updateVolumeThreshold sets it and playAd
     * compares against it.
     */
    override var volumeThresholdForCurrentAd: Float = 0f

    /**
     * The ad being played or held; null between ads.
     */
    var audioAd: InternalAudioAd? = null
        private set

    /**
     * Every list is invoked over a toList copy, so a callback may add or remove entries during the
     * loop; null entries are skipped.
     */
    override var onAdReadyToPlay: MutableList<((audioAd: InternalAudioAd) -> Unit)?> = mutableListOf()
    override var onAdResume: MutableList<(() -> Unit)?> = mutableListOf()
    override var onAdPaused: MutableList<((reason: PauseAdEnum) -> Unit)?> = mutableListOf()
    override var onAdPlaybackStarted: MutableList<((audioAd: InternalAudioAd) -> Unit)?> = mutableListOf()
    override var onAdPlaybackCompleted: MutableList<((result: AdPlaybackResult, adUnitId: String) -> Unit)?> = mutableListOf()
    override var onPlayerReleased: List<(() -> Unit)?> = mutableListOf()

    /**
     * Set once the current ad's first buffer is ready and once it first plays, so each callback
     * fires once per ad.
     */
    private var readyNotified = false
    private var playbackStarted = false

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> onPlayerReady()
                // Reaching the end of the clip completes the ad as FINISHED; buffering and idle
                // states change nothing.
                Player.STATE_ENDED -> completeAd(AdPlaybackResult.FINISHED)
                else -> {}
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val ad = audioAd ?: return
            // isPlaying also turns true on every resume, so the flag limits the started callbacks
            // to the first time; resumePlayback reports later resumes.
            if (isPlaying && !playbackStarted) {
                playbackStarted = true
                onAdPlaybackStarted.toList().forEach { it?.invoke(ad) }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            amDebug.log("Ad playback failed: ${error.message}")
            // The error is recorded against the current ad's id before completeAd clears it. With
            // no ad loaded, the id is null and completeAd does nothing.
            errorHandler.recordError(UnknownError(message = "Ad playback failed: ${error.message}"), audioAd?.id)
            completeAd(AdPlaybackResult.FAILED)
        }
    }

    /**
     * Kept as fields so that unsubscribeCallbacks can remove the same lambda instances from the
     * pause manager; fresh lambdas would not match.
     */
    private val onFirstPauseReasonAdded: (PauseAdEnum) -> Unit = { reason -> pausePlayback(reason) }
    private val onAllPauseReasonsRemoved: () -> Unit = { resumePlayback() }

    init {
        pauseManager.onFirstPauseReasonAdded.add(onFirstPauseReasonAdded)
        pauseManager.onAllPauseReasonsRemoved.add(onAllPauseReasonsRemoved)
    }

    /**
     * Background mode plays whatever the app's lifecycle; otherwise the app must be in the
     * foreground. Any pause reason holds playback.
     */
    private fun canPlay(): Boolean =
        !pauseManager.hasPauseReasons && (settings.backgroundModeEnabled || lifecycleWrapper.isResumed)

    /**
     * Ends the current ad and reports the result with the ad's unit id. The ad is cleared first,
     * so a listener may start the next ad at once.
     */
    private fun completeAd(result: AdPlaybackResult) {
        // Returning early without an ad makes a second completion a no-op. For example, skipAd
        // after the clip already finished reports nothing.
        val ad = audioAd ?: return
        audioAd = null
        readyNotified = false
        playbackStarted = false
        player?.stop()
        val adUnitId = AdUnitUtility.internalAudioAdToAdUnit(ad)
        onAdPlaybackCompleted.toList().forEach { it?.invoke(result, adUnitId) }
    }

    private fun onPlayerReady() {
        val ad = audioAd ?: return
        if (readyNotified) return
        readyNotified = true
        onAdReadyToPlay.toList().forEach { it?.invoke(ad) }
    }

    /**
     * Called for the first pause reason. A loaded ad is held; it is reported as paused only once
     * it has started playing.
     */
    private fun pausePlayback(reason: PauseAdEnum) {
        val ad = audioAd ?: return
        // playWhenReady is cleared before the playbackStarted check, so an ad that has not started
        // yet stays silent once it buffers.
        player?.playWhenReady = false
        if (!playbackStarted) return
        amDebug.log("Ad ${ad.id} paused: $reason")
        onAdPaused.toList().forEach { it?.invoke(reason) }
    }

    /**
     * Called when the last pause reason is removed. An ad that had already started reports a
     * resume; one that was held before starting reports its start when it begins to play.
     */
    private fun resumePlayback() {
        // Both pause reasons and the lifecycle are checked again, because this runs from
        // setLifeCyclePaused(false) and from the pause manager, where the other hold may still be
        // in place.
        if (audioAd == null || !canPlay()) return
        player?.playWhenReady = true
        if (playbackStarted) {
            onAdResume.toList().forEach { it?.invoke() }
        }
    }

    /**
     * Loads the ad's audio and plays it as soon as it is buffered, unless playback is held. A
     * volume below the ad's threshold holds it with PhoneVolumeLowered until the volume is raised.
     */
    override fun playAd(context: Context, audioAd: InternalAudioAd) {
        // Per-ad state is reset before anything can fail, so a failure in the try block still
        // leaves an ad for completeAd to report.
        this.audioAd = audioAd
        readyNotified = false
        playbackStarted = false
        try {
            // Only the first ad builds the player and registers the listener; later ads reuse it,
            // so the listener is never added twice.
            val currentPlayer = player ?: exoPlayerBuilderWrapper.build(context).also {
                it.addListener(playerListener)
                player = it
                exoPlayerView.player = it
            }
            // Example: a threshold of 0.3 with a volume of 0.2 adds the reason, while a volume of
            // 0.3 does not, because the comparison is strict.
            if (volumeService.getCurrentVolume() < volumeThresholdForCurrentAd) {
                pauseManager.addPauseReason(PauseAdEnum.PhoneVolumeLowered)
            }
            currentPlayer.setMediaItem(mediaItemWrapper.fromUri(audioAd.audioClip))
            // playWhenReady is decided before prepare, so a held ad buffers without starting and
            // resumePlayback later only flips this flag.
            currentPlayer.playWhenReady = canPlay()
            currentPlayer.prepare()
        } catch (e: Exception) {
            amDebug.log("Failed to play ad: ${e.message}")
            errorHandler.recordError(UnknownError(message = "Failed to play ad: ${e.message}"), audioAd.id)
            completeAd(AdPlaybackResult.FAILED)
        }
    }

    /**
     * Releases the player after a segment; the next ad builds a new one.
     */
    fun resetPlayer() {
        // The ad is cleared without completeAd, so an ad still playing when the player is reset
        // gets no completion callback.
        audioAd = null
        readyNotified = false
        playbackStarted = false
        player?.let {
            it.removeListener(playerListener)
            it.release()
            exoPlayerView.player = null
            player = null
            onPlayerReleased.toList().forEach { callback -> callback?.invoke() }
        }
    }

    fun skipAd() {
        completeAd(AdPlaybackResult.SKIPPED)
    }

    fun stopAd() {
        completeAd(AdPlaybackResult.STOPPED)
    }

    /**
     * Ends the ad from its own stop button (shown with the unmute prompt).
     */
    fun cancelAd() {
        completeAd(AdPlaybackResult.CANCELED)
    }

    /**
     * Going to the background holds playback at once. Coming back only lifts the lifecycle hold;
     * playback resumes when the pause reasons are gone too.
     */
    fun setLifeCyclePaused(paused: Boolean) {
        // The wrapper is updated first because canPlay, reached through resumePlayback, reads
        // isResumed.
        lifecycleWrapper.setPaused(paused)
        if (paused) {
            // Going to the background changes only playWhenReady and fires no onAdPaused, since
            // the lifecycle is not a pause reason.
            player?.playWhenReady = false
        } else {
            resumePlayback()
        }
    }

    /**
     * Takes the volume threshold of the placement about to play from the session configuration.
     */
    fun updateVolumeThreshold(placement: Placement) {
        // Must run before playAd, which compares the volume against this value. The when is
        // exhaustive, so a new Placement value must be mapped here.
        volumeThresholdForCurrentAd = when (placement) {
            Placement.REWARDED -> sessionRepository.rewardedVolumeThreshold
            Placement.SKIPPABLE -> sessionRepository.skippableVolumeThreshold
            Placement.BACKGROUND -> sessionRepository.backgroundVolumeThreshold
        }
    }

    fun unsubscribeCallbacks() {
        pauseManager.onFirstPauseReasonAdded.remove(onFirstPauseReasonAdded)
        pauseManager.onAllPauseReasonsRemoved.remove(onAllPauseReasonsRemoved)
        player?.removeListener(playerListener)
    }
}

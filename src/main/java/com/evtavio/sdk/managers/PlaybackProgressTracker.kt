/*
 * Runs a polling loop on an Android Handler that follows the current ad's playback position and
 * turns it into quartile and completion tracking events. PlaybackManager's started and resumed
 * events post this Runnable, and its paused and completed events remove it, so polling runs only
 * between those calls. On each tick, the tracker skips the ad if the device volume is under the
 * ad's threshold. Otherwise it sends the raw position to subscribed observers and any resulting
 * TrackingEvent to the onPlayerProgressUpdate listeners.
 */
package com.evtavio.sdk.managers

import android.os.Handler
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IPlaybackTrackerCallback
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.VolumeService

internal class PlaybackProgressTracker(
    private val playbackManager: PlaybackManager,
    private val handler: Handler,
    private val amDebug: IAMDebug,
    private val volumeService: VolumeService
) : Runnable {

    /**
     * Observers that get position and duration on every tick that has a position; filled by
     * subscribePlaybackProgressTracker.
     */
    private val playbackTrackerCallbacks: MutableList<IPlaybackTrackerCallback> = mutableListOf()

    private var milliSecondsDivisor = 60
    var onPlayerProgressUpdate: MutableList<((event: TrackingEvent) -> Unit)> = mutableListOf()

    /**
     * The listeners are held in fields so that unsubscribeCallbacks removes the same references
     * that init added.
     */
    private val onAdPlaybackStarted: ((audioAd: InternalAudioAd) -> Unit) = { startThread() }
    private val onAdPlaybackCompleted: ((adPlaybackResult: AdPlaybackResult, id: String) -> Unit) =
        { _, _ -> stopThread() }
    private val onAdPaused: ((reason: PauseAdEnum) -> Unit) = { stopThread() }
    private val onAdResumed: (() -> Unit) = { startThread() }

    init {
        playbackManager.onAdPlaybackStarted.add(onAdPlaybackStarted)
        playbackManager.onAdPlaybackCompleted.add(onAdPlaybackCompleted)
        playbackManager.onAdPaused.add(onAdPaused)
        playbackManager.onAdResume.add(onAdResumed)
    }

    /**
     * Divides the quartile marks and the position by milliSecondsDivisor, then tests each mark
     * over a window of six scaled units. For example, duration 24000 and position 6000 give first
     * quartile 100 and position 100, so FirstQuartile is returned. The same event can come back on
     * several ticks inside a window, and null is returned for a null position or when no window
     * matches.
     */
    private fun adProgressQuarter(contentPosition: Long?, contentDuration: Long): TrackingEvent? {
        val firstQuartile = (contentDuration / 4) / milliSecondsDivisor
        val midpoint = (contentDuration / 2) / milliSecondsDivisor
        val thirdQuartile = ((3 * contentDuration) / 4) / milliSecondsDivisor

        if (contentPosition != null) {
            // An observer that throws ends the observer loop for this tick but is only logged, so
            // event detection still runs.
            try {
                for (playbackTrackerCallback in playbackTrackerCallbacks) {
                    playbackTrackerCallback.onPostPlaybackTimer(contentPosition, contentDuration)
                }
            } catch (e: Exception) {
                amDebug.log("Failed to post playback timer ${e.message}")
            }

            val currentPositionS = contentPosition / milliSecondsDivisor

            if (currentPositionS in firstQuartile until firstQuartile + 6) {
                return TrackingEvent.FirstQuartile
            } else if (currentPositionS in midpoint until midpoint + 6) {
                return TrackingEvent.Midpoint
            } else if (currentPositionS in thirdQuartile until thirdQuartile + 6) {
                return TrackingEvent.ThirdQuartile
            } else if (contentPosition >= contentDuration - 11 && contentPosition != 0L) {
                return TrackingEvent.Complete
            }
        }
        return null
    }

    private fun startThread() {
        handler.post(this)
    }

    private fun stopThread() {
        handler.removeCallbacks(this)
    }

    fun subscribePlaybackProgressTracker(observer: IPlaybackTrackerCallback) {
        playbackTrackerCallbacks.add(observer)
    }

    fun unsubscribeCallbacks() {
        playbackManager.onAdPlaybackStarted.remove(onAdPlaybackStarted)
        playbackManager.onAdPlaybackCompleted.remove(onAdPlaybackCompleted)
        playbackManager.onAdPaused.remove(onAdPaused)
        playbackManager.onAdResume.remove(onAdResumed)
    }

    override fun run() {
        try {
            // Below the threshold the ad is skipped and no next tick is posted, so polling stops
            // here.
            if (volumeService.getCurrentVolume() < playbackManager.volumeThresholdForCurrentAd) {
                if (playbackManager.audioAd != null) {
                    playbackManager.skipAd()
                }
            } else {
                // If there is no player, the !! throws. The catch below logs it, and since nothing
                // is reposted, polling ends.
                val event = adProgressQuarter(
                    playbackManager.player?.currentPosition,
                    playbackManager.player!!.contentDuration
                )
                event?.let { it ->
                    onPlayerProgressUpdate.forEach {
                        it.invoke(event)
                    }
                }
                if (event == TrackingEvent.Complete) {
                    stopThread()
                }

                // Schedules the next tick about 1 ms later on the same handler.
                handler.postDelayed(this, 1L)
            }
        } catch (e: Exception) {
            if (e.message != null) {
                amDebug.log("A error occurred in progress tracker thread: ${e.message}")
            } else {
                amDebug.log("A error occurred in progress tracker thread.")
            }
        }
    }
}

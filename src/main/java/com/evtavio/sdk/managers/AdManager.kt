/*
 * Runs one ad segment at a time: a request is guarded by an atomic flag and checked against the
 * frequency cap, the device volume and background mode, then ads are fetched in a coroutine on the
 * main dispatcher and queued. PlaybackManager reports each start and each result through callbacks
 * registered at construction, and each result either plays the next queued ad or ends the segment.
 * finishAdSegment is the common teardown: it releases audio focus, clears the queue and sequence,
 * stops measurement, resets the player, notifies completion listeners and frees the request flag.
 */
package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.FrequencyCapService
import com.evtavio.sdk.services.VolumeService
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AdManager(
    private val deviceManager: DeviceManager,
    private val playbackManager: PlaybackManager,
    private val uiManager: UiManager,
    private val openMeasurementManager: OpenMeasurementManager,
    private val frequencyCapService: FrequencyCapService,
    private val evtavioSettings: EvtavioSettings,
    private val amDebug: IAMDebug,
    private val adRetrievalService: AdRetrievalService,
    private val volumeService: VolumeService
) {

    /**
     * Set true on the first playback start of a segment and reset by finishAdSegment, so the
     * STARTED status and the frequency-cap count happen once per segment, not once per ad.
     */
    var adSegmentStarted = false
    var adSequence: EvtavioAdSequence? = null

    /**
     * A concurrent queue, because ads are added from the request coroutine and polled from
     * playback callbacks.
     */
    private val adQueue: Queue<InternalAudioAd> = ConcurrentLinkedQueue()
    /**
     * Kept from the latest accepted request so that playNextAd, which is called from playback
     * callbacks, has a context for playbackManager.playAd.
     */
    private var currentContext: Context? = null
    /**
     * Sum of the durations of the ads in the current batch, passed to the UI as the segment total.
     */
    private var totalSegmentDuration: Long = 0

    // Callbacks for ad cycle
    var onAdCycleStatusChanged: MutableList<(AdPlaybackStatus) -> Unit> = mutableListOf()
    /**
     * Each listener receives the ad unit id and a reason, either REQUEST_FAILED or
     * PLAYBACK_FAILED.
     */
    var onAdCycleFail: MutableList<(String, FailureReason) -> Unit> = mutableListOf()
    var onAdCycleCompleted: MutableList<() -> Unit> = mutableListOf()

    // Atomic flag to ensure only one ad request is processed at a time.
    private val requestInProgress = AtomicBoolean(false)

    /**
     * Registers bound references to the two handlers; unsubscribeCallback removes the same
     * references.
     */
    init {
        playbackManager.onAdPlaybackCompleted.add(::handleAdPlaybackResult)
        playbackManager.onAdPlaybackStarted.add(::handleAdPlaybackStarted)
    }

    // Checks if an ad can be requested and played based on frequency caps.
    private fun canRequestAndPlayAd(): Boolean {
        if (frequencyCapService.frequencyCapHasBeenReached()) {
            amDebug.print("Frequency cap has been reached.")
            return false
        }
        return true
    }

    // Completes the ad segment, clears queues and resets flags.
    private fun finishAdSegment() {
        deviceManager.releaseAudioFocusForAds()
        adQueue.clear()
        adSequence = null
        adSegmentStarted = false
        if (!evtavioSettings.backgroundModeEnabled) {
            uiManager.onAdPlaybackCompleted()
        }
        openMeasurementManager.stopMeasurement()
        playbackManager.resetPlayer()
        for (callback in onAdCycleCompleted) {
            callback.invoke()
        }
        amDebug.log("Ad segment playback completed.")
        requestInProgress.set(false)
    }

    // Handles the result of ad playback (finished, skipped, failed, etc.).
    private fun handleAdPlaybackResult(result: AdPlaybackResult, adUnitId: String) {
        when (result) {
            // A failed ad does not end the segment: listeners are told of the failure, then it
            // continues exactly like a finished ad.
            AdPlaybackResult.FINISHED, AdPlaybackResult.FAILED -> {
                if (result == AdPlaybackResult.FAILED) {
                    amDebug.print("Ad playback failed, moving to next ad.")
                    for (callback in onAdCycleFail) {
                        callback.invoke(adUnitId, FailureReason.PLAYBACK_FAILED)
                    }
                }
                if (adQueue.isNotEmpty()) {
                    // Measurement for the ad that just ended is stopped before the next ad starts
                    // playing.
                    openMeasurementManager.stopMeasurement()
                    playNextAd()
                } else {
                    for (callback in onAdCycleStatusChanged) {
                        callback.invoke(AdPlaybackStatus.FINISHED)
                    }
                    // FINISHED is reported only once the queue has been drained.
                    finishAdSegment()
                }
            }
            // These three results end the whole segment even when ads remain queued, because
            // finishAdSegment clears the queue.
            AdPlaybackResult.SKIPPED, AdPlaybackResult.STOPPED, AdPlaybackResult.CANCELED -> {
                when (result) {
                    AdPlaybackResult.SKIPPED -> for (callback in onAdCycleStatusChanged) callback.invoke(AdPlaybackStatus.SKIPPED)
                    AdPlaybackResult.STOPPED -> for (callback in onAdCycleStatusChanged) callback.invoke(AdPlaybackStatus.STOPPED)
                    AdPlaybackResult.CANCELED -> for (callback in onAdCycleStatusChanged) callback.invoke(AdPlaybackStatus.CANCELED)
                    else -> {}
                }
                finishAdSegment()
            }
            else -> {}
        }
    }

    // Called when an ad starts playing.
    private fun handleAdPlaybackStarted(currentAd: InternalAudioAd) {
        if (!adSegmentStarted) {
            for (callback in onAdCycleStatusChanged) {
                callback.invoke(AdPlaybackStatus.STARTED)
            }
            frequencyCapService.adSegmentStarted()
            adSegmentStarted = true
        }
    }

    // Checks if the current device volume is below the threshold for ad playback.
    private fun isCurrentVolumeBelowThreshold(placement: Placement): Boolean {
        if (placement == Placement.REWARDED) {
            return false
        }
        // Rewarded placements return earlier and never reach this comparison, so they play
        // regardless of volume.
        val isBelowThreshold = volumeService.getCurrentVolume() < playbackManager.volumeThresholdForCurrentAd
        if (isBelowThreshold) {
            amDebug.print("Current volume is below threshold for $placement")
        }
        return isBelowThreshold
    }

    // Plays the next ad in the queue if available.
    private fun playNextAd() {
        currentContext?.let { context ->
            var duration: Long = 0
            for (ad in adQueue) {
                duration += ad.duration.toLong()
            }
            adQueue.poll()?.let { ad ->
                playbackManager.playAd(context, ad)
                if (!evtavioSettings.backgroundModeEnabled) {
                    uiManager.playAd(ad, totalSegmentDuration, duration)
                }
                // Returns from playNextAd itself, so finishAdSegment below runs only when there is
                // no context or the queue is empty.
                return
            }
        } ?: amDebug.print("Context is null, cannot play next ad.")
        finishAdSegment()
    }

    // Prepares the device and playback manager for ad playback.
    private fun prepareDeviceForAd(context: Context, placement: Placement) {
        playbackManager.updateVolumeThreshold(placement)
        deviceManager.updateVolumeParameters(context)
    }

    // Requests ads and starts playback if successful.
    private suspend fun requestAdAndPlay(
        context: Context,
        bannerSize: InternalBannerSize,
        placement: Placement,
        configuration: AdConfiguration?,
        isTestAds: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ) {
        val (result, ads) = adRetrievalService.retrieveAd(
            context,
            bannerSize,
            placement,
            isTestAds,
            adUnitId,
            moment
        )
        if (result == AdRequestResult.FINISHED && !ads.isNullOrEmpty()) {
            // Appends to the queue; it is normally empty here because finishAdSegment clears it.
            adQueue.addAll(ads)
            // Reset before summing, so the total covers only this batch; for ads of 15 and 30 it
            // becomes 45.
            totalSegmentDuration = 0
            for (ad in ads) {
                totalSegmentDuration += ad.duration.toLong()
            }
            val adIds = ads.map { it.id }
            adSequence = EvtavioAdSequence(adUnitId, adIds, totalSegmentDuration.toFloat())
            if (!evtavioSettings.backgroundModeEnabled) {
                uiManager.prepareForAd(configuration, adUnitId)
            }
            deviceManager.prepareForAdPlay(context)
            playNextAd()
        } else {
            amDebug.print("Ad fetching failed")
            // This failure path frees the flag directly and does not call finishAdSegment, so
            // onAdCycleCompleted listeners are not notified and only the fail listeners hear of
            // it.
            requestInProgress.set(false)
            for (callback in onAdCycleFail) {
                callback.invoke(adUnitId, FailureReason.REQUEST_FAILED)
            }
        }
    }

    // Requests and plays an ad segment if conditions are met.
    fun requestAndPlayAdSegment(
        context: Context,
        configuration: AdConfiguration?,
        isTestAds: Boolean,
        adUnitId: String,
        bannerSize: InternalBannerSize,
        placement: Placement,
        moment: Moment? = null
    ) {
        // Only the caller that flips the flag from false to true proceeds; the flag stays set
        // until the segment finishes or the fetch fails.
        if (!requestInProgress.compareAndSet(false, true)) {
            amDebug.print("Ad request already in progress. Ignoring new request.")
            return
        }

        // Runs before the checks, so the volume threshold read in isCurrentVolumeBelowThreshold
        // has already been updated for this placement.
        prepareDeviceForAd(context, placement)

        // The request goes ahead only when the cap is not reached, the volume is not below the
        // threshold, and the placement is not SKIPPABLE while background mode is on.
        if (canRequestAndPlayAd() && !isCurrentVolumeBelowThreshold(placement) && !(evtavioSettings.backgroundModeEnabled && placement == Placement.SKIPPABLE)) {
            currentContext = context
            CoroutineScope(Dispatchers.Main).launch {
                requestAdAndPlay(context, bannerSize, placement, configuration, isTestAds, adUnitId, moment)
            }
        } else {
            // A refused request still goes through full teardown, so completion listeners are
            // notified even though no ad was fetched.
            finishAdSegment()
            requestInProgress.set(false)
        }
    }

    // Skips the currently playing ad.
    fun skipAd() {
        playbackManager.skipAd()
    }

    // Stops the currently playing ad.
    fun stopAd() {
        playbackManager.stopAd()
    }

    // Removes playback callbacks.
    fun unsubscribeCallback() {
        playbackManager.onAdPlaybackCompleted.remove(::handleAdPlaybackResult)
        playbackManager.onAdPlaybackStarted.remove(::handleAdPlaybackStarted)
    }
}

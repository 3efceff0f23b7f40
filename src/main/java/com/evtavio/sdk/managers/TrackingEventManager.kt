/*
 * Turns ad playback, progress, banner and clickthrough callbacks into tracking events and reports
 * each one by calling the ad's tracking URLs. The init block registers listeners on the UI,
 * playback, progress and clickthrough managers, and each listener funnels into fireTrackingEvent.
 * That method drops an immediate repeat of the previous event, notifies the onTrackingEventFired
 * listeners, then launches one IO coroutine per URL. The ad whose URLs are used is captured when
 * playback reports it ready and dropped after a completion event, while previousTrackingEvent is
 * cleared at each playback start.
 */
package com.evtavio.sdk.managers

import android.view.View
import com.evtavio.sdk.data.enums.AdPlaybackResult
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.CompanionBanner
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.network.RemoteDataSource
import com.evtavio.sdk.interfaces.managers.ITrackingEventManager
import com.evtavio.sdk.interfaces.utility.ISafeCall
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.utility.ApplicationUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TrackingEventManager(
    val evtavioSettings: EvtavioSettings,
    private val clickthroughManager: ClickthroughManager,
    private val playbackProgressTracker: PlaybackProgressTracker,
    private val networkModule: NetworkModule,
    private val playbackManager: PlaybackManager,
    private val uiManager: UiManager,
    private val sessionRepository: SessionRepository
) : ISafeCall,
    ITrackingEventManager {

    /**
     * Ad whose tracking URLs are looked up; it is set when an ad is ready to play and cleared
     * after Stopped, Cancel, Complete or Skip, so later events find no URLs but still reach
     * listeners.
     */
    private var internalAudioAd: InternalAudioAd? = null
    /**
     * Last event fired, used to drop immediate repeats; it is reset to null at each playback start
     * and after Stopped or Cancel.
     */
    private var previousTrackingEvent : TrackingEvent? = null

    /**
     * Listeners are called synchronously with each event that passes the repeat check, before any
     * URL request is launched.
     */
    override var onTrackingEventFired: MutableList<(TrackingEvent) -> Unit> = mutableListOf()

    private val bannerDisplayedListener: (CompanionBanner?, View?, InternalAudioAd?, View?, View?, View?, View?, View?) -> Unit =
        { companionBanner, _, _, _, _, _, _, _ ->
            onBannerImageDisplayed(companionBanner)
        }

    /**
     * Clearing the previous event first lets Start fire for a new ad even if the last fired event
     * was Start; Start then Impression both pass the repeat check since they differ.
     */
    private val adPlaybackStartedListener: (InternalAudioAd) -> Unit = {
        previousTrackingEvent = null
        onTrackingEventReceived(TrackingEvent.Start)
        onTrackingEventReceived(TrackingEvent.Impression)
    }

    private val adPlaybackCompletedListener: (AdPlaybackResult, String) -> Unit = { adPlaybackResult, _ ->
        fireAdPlaybackCompleted(adPlaybackResult)
    }

    private val adResumeListener: () -> Unit = {
        onTrackingEventReceived(TrackingEvent.Resume)
    }

    private val adPausedListener: (PauseAdEnum) -> Unit = { pauseAdType ->
        fireAdPausedTrackingEvent(pauseAdType)
    }

    private val playerProgressUpdateListener: (TrackingEvent) -> Unit = { trackingEvent ->
        onTrackingEventReceived(trackingEvent)
    }

    private val clickthroughPerformedListener: (String?) -> Unit = {
        onTrackingEventReceived(TrackingEvent.Clickthrough)
    }

    init {
        uiManager.onBannerDisplayed.add(bannerDisplayedListener)
        playbackManager.onAdPlaybackStarted.add(adPlaybackStartedListener)
        playbackManager.onAdPlaybackCompleted.add(adPlaybackCompletedListener)
        playbackManager.onAdResume.add(adResumeListener)
        playbackManager.onAdPaused.add(adPausedListener)
        playbackProgressTracker.onPlayerProgressUpdate.add(playerProgressUpdateListener)
        clickthroughManager.onClickthroughPerformed.add(clickthroughPerformedListener)
        // Stores the ready ad so later events can look up its URLs.
        playbackManager.onAdReadyToPlay.add{ internalAudioAd = it }
    }

    /**
     * Sends nothing when no API key is set; otherwise it builds an API client for this base URL
     * with the session timeout and sends the path, all inside safeApiCall.
     */
    private suspend fun doFireTrackingEvent(baseUrl: String, pathUrl: String) = safeApiCall {
        if (evtavioSettings.apiKey == null) {
            null
        } else {
            networkModule.provideAdsApi(
                RemoteDataSource(baseUrl),
                sessionRepository.requestTimeout
            ).sendPlaybackIntervalEvents(pathUrl)
        }
    }

    private fun fireAdPausedTrackingEvent(pauseAdEnum: PauseAdEnum) {
        // No pause is reported when the playback manager has no current ad.
        playbackManager.audioAd ?: return
        // Lowering phone volume does not count as a pause for skippable ads; other placements
        // still report it.
        if (
            playbackManager.audioAd?.placement == Placement.SKIPPABLE &&
            pauseAdEnum == PauseAdEnum.PhoneVolumeLowered
        ) return

        // Pause is fired on the main dispatcher, so its repeat check and listener calls run there.
        CoroutineScope(Dispatchers.Main).launch {
            fireTrackingEvent(TrackingEvent.Pause)
        }
    }

    private fun fireAdPlaybackCompleted(adPlaybackResult: AdPlaybackResult) {
        // Maps each end result to its event; any other result fires nothing.
        when (adPlaybackResult) {
            AdPlaybackResult.FINISHED -> onTrackingEventReceived(TrackingEvent.Complete)
            AdPlaybackResult.SKIPPED -> onTrackingEventReceived(TrackingEvent.Skip)
            AdPlaybackResult.STOPPED -> onTrackingEventReceived(TrackingEvent.Stopped)
            AdPlaybackResult.CANCELED -> onTrackingEventReceived(TrackingEvent.Cancel)
            else -> { }
        }
    }

    private fun fireTrackingEvent(trackingEvent: TrackingEvent) {
        // The same event is never reported twice in a row
        if(trackingEvent == previousTrackingEvent){
            return
        }
        // Listeners hear the event even when no ad is set and no URL is sent.
        notifyTrackingEventListeners(trackingEvent)
        updatePreviousTrackingEvent(trackingEvent)
        // Each URL gets its own IO coroutine, so requests run concurrently and this method returns
        // before any completes; three impression URLs give three separate requests.
        getTrackingUrls(trackingEvent)?.let {
            for (trackingUrl in it) {
                val (base, path) = ApplicationUtility.splitURL(trackingUrl)
                CoroutineScope(Dispatchers.IO).launch { doFireTrackingEvent(base, path) }
            }
        }
        // The ad is cleared only after its URLs were read above, so the completion event's own
        // URLs still go out.
        if(isPlaybackCompletionEvent(trackingEvent)){
           internalAudioAd = null
        }
    }

    private fun getTrackingUrls(eventType: TrackingEvent): List<String>? {
        // No current ad gives null, so no request is launched.
        val internalAudioAd = this.internalAudioAd ?: return null
        val audioTrackingEvents = internalAudioAd.audioTrackingEvents
        return when (eventType) {
            TrackingEvent.Stopped -> audioTrackingEvents.stop
            TrackingEvent.Cancel -> audioTrackingEvents.cancel
            TrackingEvent.Impression -> audioTrackingEvents.impression
            TrackingEvent.Start -> audioTrackingEvents.start
            // Banner view and clickthrough use the banner tracking events, which may be absent and
            // then give null.
            TrackingEvent.BannerView -> internalAudioAd.bannerTrackingEvents?.impression
            TrackingEvent.FirstQuartile -> audioTrackingEvents.firstQuartile
            TrackingEvent.Midpoint -> audioTrackingEvents.midpoint
            TrackingEvent.ThirdQuartile -> audioTrackingEvents.thirdQuartile
            TrackingEvent.Complete -> audioTrackingEvents.complete
            TrackingEvent.Pause -> audioTrackingEvents.pause
            TrackingEvent.Resume -> audioTrackingEvents.resume
            TrackingEvent.Skip -> audioTrackingEvents.skip
            TrackingEvent.Clickthrough -> internalAudioAd.bannerTrackingEvents?.click
        }
    }

    private fun isPlaybackCompletionEvent(event: TrackingEvent): Boolean {
        return when (event) {
            TrackingEvent.Stopped, TrackingEvent.Cancel,
            TrackingEvent.Complete, TrackingEvent.Skip -> true
            else -> false
        }
    }

    private fun notifyTrackingEventListeners(trackingEvent: TrackingEvent) {
        onTrackingEventFired.forEach { listener -> listener(trackingEvent) }
    }

    private fun onBannerImageDisplayed(companionBanner: CompanionBanner?) {
        // A null backupBanner counts as a primary banner, so only a banner marked true is skipped.
        if (companionBanner != null && companionBanner.backupBanner != true) {
            onTrackingEventReceived(TrackingEvent.BannerView)
        }
    }

    private fun onTrackingEventReceived(trackingEvent: TrackingEvent) {
        fireTrackingEvent(trackingEvent)
    }

    // Stop and cancel are not remembered, so they may be reported again
    private fun updatePreviousTrackingEvent(trackingEvent: TrackingEvent) {
        // For example, Stopped followed by Stopped notifies listeners twice, while Complete
        // followed by Complete notifies them once.
        previousTrackingEvent = when (trackingEvent) {
            TrackingEvent.Stopped, TrackingEvent.Cancel -> null
            else -> trackingEvent
        }
    }

    /**
     * Removes the listeners registered in init so this instance no longer reacts to those
     * managers.
     */
    fun unsubscribeCallbacks(){
        uiManager.onBannerDisplayed.remove(bannerDisplayedListener)
        playbackManager.onAdPlaybackStarted.remove(adPlaybackStartedListener)
        playbackManager.onAdPlaybackCompleted.remove(adPlaybackCompletedListener)
        playbackManager.onAdResume.remove(adResumeListener)
        playbackManager.onAdPaused.remove(adPausedListener)
        playbackProgressTracker.onPlayerProgressUpdate.remove(playerProgressUpdateListener)
        clickthroughManager.onClickthroughPerformed.remove(clickthroughPerformedListener)
        playbackManager.onAdReadyToPlay.remove{ internalAudioAd = null }
    }
}

/*
 * Connects ad playback to an Open Measurement service. On construction it subscribes to tracking
 * events and banner-display notifications, then starts the service on the main thread. A banner
 * shown with a media view and an ad carrying verification entries starts a measurement session.
 * Relevant tracking events that arrive after the service has started but before measuring begins
 * are queued and replayed once the session starts; later events go straight through. The
 * isOMStarted and isOMMeasuring flags gate the calls, service work runs on the main thread, and
 * stopMeasurement discards queued events and ends the session.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.enums.TrackingEvent
import com.evtavio.sdk.data.models.CompanionBanner
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.exceptions.EvtavioOpenMeasurementException
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.services.openmeasurement.OpenMeasurementService

internal class OpenMeasurementManager(
    private var context: Context,
    private var logger: IAMDebug,
    private val trackingEventManager: TrackingEventManager,
    private val openMeasurementService: OpenMeasurementService = OpenMeasurementService(context),
    private val sessionRepository: SessionRepository,
    uiManager: UiManager,
    private val errorHandler: ErrorHandler,
    private val sdkVersion: String
) {
    /**
     * Holds the ad from the latest startMeasurement call and is used only to attach its id to
     * recorded errors.
     */
    private var audioAd: InternalAudioAd? = null
    /**
     * True between a successful startMeasurement and a successful stopMeasurement.
     */
    private var isOMMeasuring: Boolean = false
    /**
     * Set once from the service's start result and never reset afterwards.
     */
    private var isOMStarted: Boolean = false
    private val evtavioExceptions = "Evtavio Exception Manager:"

    // Queue to store events before isOMMeasuring is true
    private val pendingEvents = mutableListOf<TrackingEvent>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Kept as a property so that unsubscribeCallbacks removes the same function instance that init
     * added.
     */
    private val initiateEventRecording: (TrackingEvent) -> Unit = this::recordEvents

    /**
     * Ignores displays that have no media view, no ad or no verification entries, because a
     * session needs all three.
     */
    private val bannerDisplayedListener = object : (CompanionBanner?, View?, InternalAudioAd?, View?, View?, View?, View?, View?) -> Unit {
        override fun invoke(
            banner: CompanionBanner?,
            mediaView: View?,
            ad: InternalAudioAd?,
            skipBtn: View?,
            countdownText: View?,
            adProgressbar: View?,
            reportBtn: View?,
            adInfoBtn: View?
        ) {
            if(mediaView == null) return
            if(ad == null) return
            if(ad.verification.isEmpty()) return

            startMeasurement(
                ad,
                mediaView,
                skipBtn,
                countdownText,
                adProgressbar,
                reportBtn,
                adInfoBtn
            )
        }
    }

    init {
        this.trackingEventManager.onTrackingEventFired.add(this.initiateEventRecording)
        uiManager.onBannerDisplayed.add(bannerDisplayedListener)
        // When the object is built off the main thread, start is posted, so isOMStarted can still
        // be false right after the constructor returns.
        this.initializeOM()
    }

    private fun initializeOM() {
        runOnMainThread {
            try {
                // Use the SDK version passed to the constructor
                isOMStarted = openMeasurementService.start(sdkVersion)
                if (!isOMStarted) {
                    logger.log("Failed to start Evtavio Open Measurement due to an error.")
                    throw EvtavioOpenMeasurementException("Failed to start Evtavio Open Measurement due to an error.")
                }
            } catch (e: Exception) {
                logger.log("$evtavioExceptions ${e.message}")
                errorHandler.recordError(UnknownError(message = "Failed to initialize OM ${e.message}"))
            }
        }
    }

    private fun isOMEvent(event: TrackingEvent): Boolean {
        return when (event) {
            TrackingEvent.Impression,
            TrackingEvent.Start,
            TrackingEvent.FirstQuartile,
            TrackingEvent.Midpoint,
            TrackingEvent.ThirdQuartile,
            TrackingEvent.Complete,
            TrackingEvent.Pause,
            TrackingEvent.Resume,
            TrackingEvent.Skip,
            TrackingEvent.Clickthrough -> true
            else -> false
        }
    }

    private fun processPendingEvents() {
        if (pendingEvents.isNotEmpty()) {
            // The queue is copied and then cleared, so the loop walks a fixed snapshot. A failing
            // event is logged, and the remaining events are still sent.
            val eventsToProcess = pendingEvents.toList()
            pendingEvents.clear()
            for (event in eventsToProcess) {
                try {
                    // Events reach the service as their intValue.
                    val success = openMeasurementService.recordEvent(event.intValue)
                    if (!success) {
                        logger.log("Failed to record queued event: $event")
                    }
                } catch (e: Exception) {
                    errorHandler.recordError(UnknownError(message = "Failed to stop OM measuring ${e.message}"), adId = audioAd?.id)
                    logger.log("$evtavioExceptions ${e.message}")
                }
            }
        }
    }

    private fun runOnMainThread(action: () -> Unit) {
        // On the main thread the action runs synchronously; elsewhere it is posted, so its effects
        // may not be visible when the caller returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post { action() }
        }
    }

    private fun startMeasurement(
        audioAd: InternalAudioAd,
        mediaView: View?,
        skipBtn: View?,
        countdownText: View?,
        adProgressbar: View?,
        reportBtn: View?,
        adInfoBtn: View?
    ) {
        runOnMainThread {
            val duration = audioAd.duration
            // The ad is stored before the in-progress check, so a rejected second start still
            // changes which ad id later errors report.
            this.audioAd = audioAd
            if (isOMMeasuring) {
                logger.log("Can't start OM measurement, measurement already in progress.")
                return@runOnMainThread
            }
            // Before the service has started, a banner display is ignored without logging.
            if (!isOMStarted) return@runOnMainThread
            try {
                // Every verification entry is registered before the session starts.
                for (verificationDetail in audioAd.verification) {
                    openMeasurementService.registerVerificationNode(
                        verificationDetail.vendor,
                        verificationDetail.resource,
                        verificationDetail.parameters
                    )
                }
                // A missing companion banner counts as not a backup.
                val isBackup = audioAd.companionBanner?.backupBanner ?: false
                // Skippable placement is sent as 1 and any other placement as 0. Both skip timings
                // are divided by 1000F, so 5000 becomes 5.0F.
                isOMMeasuring = openMeasurementService.startMeasurement(
                    duration,
                    if (audioAd.placement == Placement.SKIPPABLE) 1 else 0,
                    sessionRepository.timeUntilSkipAppears / 1000F,
                    sessionRepository.minAdDurationForSkipButtonToAppear / 1000F,
                    mediaView,
                    sessionRepository.omImpressionDelay(),
                    skipBtn,
                    countdownText,
                    adProgressbar,
                    reportBtn,
                    adInfoBtn,
                    isBackup
                )

                if (isOMMeasuring) {
                    // The queue is replayed only once measuring is true, so queued events reach
                    // the new session in the order they arrived.
                    processPendingEvents()
                } else {
                    throw EvtavioOpenMeasurementException("Failed to start Evtavio Open Measurement measuring due to an error.")
                }
            } catch (e: Exception) {
                logger.log("$evtavioExceptions ${e.message}")
                errorHandler.recordError(UnknownError(message = "Failed to start OM measuring ${e.message}"), adId = audioAd.id)
            }
        }
    }

    /**
     * Events that arrive before isOMStarted is true are dropped rather than queued. Queuing
     * happens on the calling thread, while direct sends go through runOnMainThread.
     */
    internal fun recordEvents (event: TrackingEvent) {

        // Only record OM relevant events
        if (!isOMStarted || !isOMEvent(event)) { return }

        // Queue the passed events if measuring has not started
        if (!isOMMeasuring) {
            // Held until a measurement starts; stopMeasurement also empties this list.
            pendingEvents.add(event)
            return
        }

        // If measurement has started, ensure we're on the main thread
        runOnMainThread {
            try {
                val success = openMeasurementService.recordEvent(event.intValue)
                // A false result is raised as an exception so that it is recorded with the current
                // ad's id.
                if (!success) throw EvtavioOpenMeasurementException("Failed to record Evtavio Open Measurement event $event due to an error.")
            } catch (e: Exception) {
                errorHandler.recordError(UnknownError(message = "Failed to record OM measuring ${e.message}"), adId = audioAd?.id)
                logger.log("$evtavioExceptions ${e.message}")
            }
        }
    }

    internal fun stopMeasurement() {
        // Queued events belong to the ad that is ending and must not reach a later measurement
        pendingEvents.clear()
        // Only call OM stop measurement if OM is currently measuring
        if (!isOMStarted || !isOMMeasuring) return

        runOnMainThread {
            try {
                // The service's success result is inverted, so a failed stop leaves isOMMeasuring
                // true and blocks any new startMeasurement until a later stop succeeds.
                isOMMeasuring = !openMeasurementService.stopMeasurement()
                if (isOMMeasuring) throw EvtavioOpenMeasurementException("Failed to stop Evtavio Open Measurement measuring due to an error.")
            } catch (e: Exception) {
                logger.log("$evtavioExceptions ${e.message}")
                errorHandler.recordError(UnknownError(message = "Failed to stop Evtavio Open Measurement measuring  ${e.message}"), adId = audioAd?.id)
            }
        }
    }

    /**
     * Removes only the tracking-event subscription; the banner listener added to uiManager in init
     * stays registered.
     */
    fun unsubscribeCallbacks() {
        this.trackingEventManager.onTrackingEventFired.remove(this.initiateEventRecording)
    }
}

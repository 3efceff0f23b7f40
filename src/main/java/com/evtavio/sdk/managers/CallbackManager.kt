/*
 * Subscribes its own lambdas to the ad, playback and clickthrough managers at construction, turns
 * each internal event into one or more public callback calls, and delivers those calls to every
 * registered observer. The lambdas stay in the managers' lists until unsubscribeInternalCallbacks
 * removes them, so until then the managers keep calling into this instance. The last
 * initialization status is remembered and replayed to observers that subscribe later.
 */
package com.evtavio.sdk.managers

import android.os.Handler
import android.os.Looper

import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.managers.IEvtavioCallback
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.utility.AdUnitUtility

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Passes the SDK's internal events on to the app's IEvtavioCallback observers, always on the main
 * thread. Any of the managers may be null (after a failed initialization); their events are then
 * simply not passed on.
 */
internal class CallbackManager(
    private val amDebug: IAMDebug,
    private val playbackManager: PlaybackManager?,
    private val adManager: AdManager?,
    private val settings: EvtavioSettings,
    private val clickthroughManager: ClickthroughManager?
) {
    /**
     * Iteration works on a snapshot, so an observer may subscribe or unsubscribe from inside a
     * callback without breaking a delivery in progress.
     */
    private val publicCallbacks = CopyOnWriteArrayList<IEvtavioCallback>()
    /**
     * Bound to the main looper, so posted work always runs on the main thread, whatever thread
     * created this instance.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The status of the last initialization. The app usually sets its callback after the SDK has
     * initialized, so a new observer is told this status when it subscribes.
     */
    @Volatile
    private var initializationStatus: InitializationStatus? = null

    /**
     * Every status change carries the ad manager's current sequence, which is null whenever
     * adManager is null.
     */
    private val onAdCycleStatusChanged: (AdPlaybackStatus) -> Unit = { status ->
        notifyObservers { it.onAdPlaybackStatusChanged(adManager?.adSequence, status) }
    }

    private val onAdCycleFail: (String, FailureReason) -> Unit = { adUnitId, failureReason ->
        notifyObservers { observer ->
            observer.onAdFailed(adUnitId, failureReason)
            // A playback failure also sends a FAILED status to the same observer, right after
            // onAdFailed; every other failure reason produces only onAdFailed.
            if (failureReason == FailureReason.PLAYBACK_FAILED) {
                observer.onAdPlaybackStatusChanged(adManager?.adSequence, AdPlaybackStatus.FAILED)
            }
        }
    }

    private val onAdReadyToPlay: (InternalAudioAd) -> Unit = { ad ->
        val adUnitId = adManager?.adSequence?.adUnitId ?: AdUnitUtility.internalAudioAdToAdUnit(ad)
        val adData = EvtavioAdData(adUnitId, ad.id, ad.duration)
        notifyObservers { it.onAdDataAvailable(adData) }
    }

    /**
     * Each ad that starts playing is paid at its eCPM.
     */
    private val onAdPlaybackStarted: (InternalAudioAd) -> Unit = { ad ->
        val adEcpm = EvtavioAdEcpm(ad.estimatedRevenue)
        notifyObservers { it.onAdPaid(adEcpm) }
    }

    private val onAdPaused: (PauseAdEnum) -> Unit = { reason ->
        notifyObservers { observer ->
            observer.onAdPlaybackPaused(reason)
            // Each observer hears a pause twice: first the reason, then a PAUSED status with the
            // current sequence.
            observer.onAdPlaybackStatusChanged(adManager?.adSequence, AdPlaybackStatus.PAUSED)
        }
    }

    private val onAdResume: () -> Unit = {
        notifyObservers { it.onAdPlaybackStatusChanged(adManager?.adSequence, AdPlaybackStatus.RESUMED) }
    }

    private val onClickthroughPerformed: (String?) -> Unit = { adUnitId ->
        val clickedAdUnitId = adUnitId ?: adManager?.adSequence?.adUnitId.orEmpty()
        notifyObservers { it.onAdClicked(clickedAdUnitId) }
    }

    /**
     * These exact lambda instances are removed again in unsubscribeInternalCallbacks, which relies
     * on these fields holding stable references.
     */
    init {
        adManager?.onAdCycleStatusChanged?.add(onAdCycleStatusChanged)
        adManager?.onAdCycleFail?.add(onAdCycleFail)
        playbackManager?.onAdReadyToPlay?.add(onAdReadyToPlay)
        playbackManager?.onAdPlaybackStarted?.add(onAdPlaybackStarted)
        playbackManager?.onAdPaused?.add(onAdPaused)
        playbackManager?.onAdResume?.add(onAdResume)
        clickthroughManager?.onClickthroughPerformed?.add(onClickthroughPerformed)
    }

    /**
     * Runs the call for every observer on the main thread. An observer that throws is logged and
     * does not keep the others from being called.
     */
    private fun notifyObservers(call: (IEvtavioCallback) -> Unit) {
        // The list is read when deliver runs, not when it is built, so an observer that subscribes
        // before a posted delivery executes also receives that delivery.
        val deliver = {
            for (observer in publicCallbacks) {
                try {
                    call(observer)
                } catch (e: Exception) {
                    // Only Exception is caught; an Error thrown by an observer still propagates.
                    amDebug.log("A callback threw an exception: ${e.message}")
                }
            }
        }
        // On the main thread the calls run synchronously; from any other thread they are queued,
        // and the caller returns before they run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver()
        } else {
            mainHandler.post(deliver)
        }
    }

    fun fireOnSDKInitializedCallback(status: InitializationStatus) {
        // Set before notifying. A later call overwrites it, so late subscribers hear only the most
        // recent status.
        initializationStatus = status
        notifyObservers { it.onSDKInitialized(status) }
    }

    /**
     * Adding the same observer twice has no effect.
     */
    fun subscribePublicCallback(observer: IEvtavioCallback) {
        // addIfAbsent returns false for a duplicate, which also skips the replayed status.
        if (!publicCallbacks.addIfAbsent(observer)) return
        // The replay is always posted, even on the main thread, so the observer hears it after
        // subscribe returns; only this observer receives it.
        initializationStatus?.let { status ->
            mainHandler.post { observer.onSDKInitialized(status) }
        }
    }

    fun unsubscribeCallbacks(observer: IEvtavioCallback) {
        publicCallbacks.remove(observer)
    }

    /**
     * Must use the same lambda references that init added, or the managers keep calling this
     * instance.
     */
    fun unsubscribeInternalCallbacks() {
        adManager?.onAdCycleStatusChanged?.remove(onAdCycleStatusChanged)
        adManager?.onAdCycleFail?.remove(onAdCycleFail)
        playbackManager?.onAdReadyToPlay?.remove(onAdReadyToPlay)
        playbackManager?.onAdPlaybackStarted?.remove(onAdPlaybackStarted)
        playbackManager?.onAdPaused?.remove(onAdPaused)
        playbackManager?.onAdResume?.remove(onAdResume)
        clickthroughManager?.onClickthroughPerformed?.remove(onClickthroughPerformed)
    }
}

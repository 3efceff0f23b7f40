package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.callbacks.AdPlaybackStatus
import com.evtavio.sdk.data.callbacks.EvtavioAdData
import com.evtavio.sdk.data.callbacks.EvtavioAdEcpm
import com.evtavio.sdk.data.callbacks.EvtavioAdSequence
import com.evtavio.sdk.data.enums.FailureReason
import com.evtavio.sdk.data.enums.InitializationStatus
import com.evtavio.sdk.data.enums.PauseAdEnum

/**
 * Callbacks an app registers with EvtavioPlugin.setCallbacks to follow the SDK and its ads.
 */
interface IEvtavioCallback {

    /**
     * An ad is ready to play.
     */
    fun onAdDataAvailable(adData: EvtavioAdData)

    /**
     * A request found no ad or failed, or an ad failed to play.
     */
    fun onAdFailed(adUnitId: String, failureReason: FailureReason)

    /**
     * An ad started playing and is paid at this eCPM.
     */
    fun onAdPaid(evtavioAdEcpm: EvtavioAdEcpm)

    /**
     * The user tapped the companion banner of an ad of this ad unit.
     */
    fun onAdClicked(adUnitId: String)

    /**
     * Playback was paused for this reason.
     */
    fun onAdPlaybackPaused(pauseReason: PauseAdEnum)

    /**
     * The segment of the given ads started, ended or changed state. The sequence is null when no
     * segment is known.
     */
    fun onAdPlaybackStatusChanged(adSequence: EvtavioAdSequence?, status: AdPlaybackStatus)

    /**
     * The SDK finished setting up, with this status.
     */
    fun onSDKInitialized(status: InitializationStatus)
}

/*
 * Tracks the Open Measurement state of each ad. Verification nodes accumulate as they are
 * registered, startMeasurement either drops them and returns false or marks the ad as measuring,
 * recordEvent reports whether a measurement is running, and stopMeasurement ends it and drops the
 * nodes. The expected call order is start, registerVerificationNode for each vendor,
 * startMeasurement, recordEvent for each event, then stopMeasurement.
 */
package com.evtavio.sdk.services.openmeasurement

import android.content.Context
import android.view.View

import com.evtavio.sdk.data.responses.OMVerification

/**
 * Runs the Open Measurement session of each ad for the verification vendors the ad names.
 *
 * Measuring needs the IAB Open Measurement SDK, and none is on this build's class path. start()
 * therefore reports false, so OpenMeasurementManager records the failure once and never starts a
 * measurement; the calls below only keep the session state consistent.
 */
internal class OpenMeasurementService(private val context: Context) {
    /**
     * Verification scripts queued for the next startMeasurement; they are cleared whenever a start
     * fails or a measurement stops.
     */
    private val verificationNodes = mutableListOf<OMVerification>()
    private var isStarted = false
    private var isMeasuring = false

    /**
     * Activates measurement for this SDK version. Returns false: there is no OM SDK to activate.
     */
    fun start(sdkVersion: String): Boolean {
        isStarted = false
        return isStarted
    }

    /**
     * Adds a verification script (vendor key, script URL and its parameters) to the next
     * measurement.
     */
    fun registerVerificationNode(vendor: String, resource: String, parameters: String?) {
        verificationNodes.add(OMVerification(vendor, resource, parameters))
    }

    /**
     * Starts measuring one ad. Durations and offsets are in seconds, skippable is 1 for a
     * skippable ad and 0 otherwise, and the impression is counted impressionDelay ms after start.
     * The control views are the friendly obstructions over the media view.
     *
     * @return false when measurement was not started (not activated, or no media view).
     */
    fun startMeasurement(
        duration: Float,
        skippable: Int,
        skipOffset: Float,
        minDurationForSkip: Float,
        mediaView: View?,
        impressionDelay: Long,
        skipBtn: View?,
        countdownText: View?,
        adProgressbar: View?,
        reportBtn: View?,
        adInfoBtn: View?,
        isBackupBanner: Boolean
    ): Boolean {
        // Either missing precondition also discards the queued nodes, so a failed start does not
        // carry them into the next ad's measurement.
        if (!isStarted || mediaView == null) {
            verificationNodes.clear()
            return false
        }
        isMeasuring = true
        return isMeasuring
    }

    /**
     * Records a TrackingEvent, by its intValue, in the running measurement.
     *
     * @return false when no measurement is running.
     */
    fun recordEvent(event: Int): Boolean {
        return isMeasuring
    }

    /**
     * Ends the running measurement and drops its verification scripts.
     *
     * @return true once no measurement is running.
     */
    fun stopMeasurement(): Boolean {
        // With no measurement running this still returns true and clears any queued nodes, so
        // every ad can end with it unconditionally.
        isMeasuring = false
        verificationNodes.clear()
        return true
    }
}

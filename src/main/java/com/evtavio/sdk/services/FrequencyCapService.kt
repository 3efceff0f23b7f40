package com.evtavio.sdk.services

import com.evtavio.sdk.repositories.SessionRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This class exposes logic for determining whether the user has reached the frequency
 * cap in their given session.
 */
internal class FrequencyCapService(
    private val sessionRepository: SessionRepository,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) {

    private var timerJob: Job? = null
    /**
     * Internal counter tracks the number of impression that have occurred
     */
    private var impressions = 0

    /**
     * Gets the frequency cap time interval in seconds retrieved from
     * the shared preferences repository. May be `null`
     */
    private val freqCapDuration: Float?
        get() = sessionRepository.frequencyCapDuration

    /**
     * Gets the frequency cap maximum number of ads allowed in a single impression
     * cycle retrieved from the shared preferences repository. May be `null`.
     */
    private val maxImpression: Int?
        get() = sessionRepository.frequencyCapImpressions

    /**
     * Indicates whether the frequency cap has been enabled
     */
    private val isFrequencyCapEnabled: Boolean
        get() {
            val duration = freqCapDuration
            val maxImpressions = maxImpression
            // The cap applies only when both values are present and positive; null or zero for
            // either disables it.
            return duration != null && duration > 0 && maxImpressions != null && maxImpressions > 0
        }

    /**
     * Indicates whether the total number of frequency cap impressions have been met
     */
    fun frequencyCapHasBeenReached(): Boolean {
        val reached = isFrequencyCapEnabled && impressions >= (maxImpression ?: 0)
        // Impressions counted while the cap was disabled started no timer; one starts now, so the
        // cap lifts after its interval.
        if (reached && timerJob?.isActive != true) {
            startTimer()
        }
        return reached
    }
    /**
     * Indicates that a new ad has arrived to be played within the SDK. This function is tasked
     * with incrementing the number of ad impressions that have occurred in the SDK and additionally
     * starting the frequency cap timer.
     */
    fun adSegmentStarted() {
        // Counted even while the cap is disabled.
        impressions++

        if (isFrequencyCapEnabled && timerJob?.isActive != true) {
            startTimer()
        }
    }
    /**
     * This function is tasked with starting the timer which resets the number of
     * impressions in a given frequency cap time interval.
     */
    private fun startTimer() {
        timerJob?.cancel()
        timerJob =
            CoroutineScope(dispatcher).launch {
                try {
                    // Seconds to milliseconds, e.g. 1.5f becomes 1500.
                    val durationInterval = ((freqCapDuration ?: 0f) * 1000).toLong()
                    // A non-positive duration ends the job without resetting the count.
                    if (durationInterval <= 0L) return@launch
                    delay(durationInterval) // delays for a specific time
                    resetTimer()
                } catch (e: Exception) {
                    resetTimer()
                }
            }
    }
    /**
     * This function serves to reset the frequency cap timer after the specified
     * time interval has elapsed.
     */
    private fun resetTimer() {
        timerJob?.cancel()
        timerJob = null

        // With the count back at zero, the next adSegmentStarted starts a new window.
        impressions = 0
    }
}

package com.evtavio.sdk.managers

import android.content.Context
import com.evtavio.sdk.repositories.SessionRepository
import com.evtavio.sdk.services.AdStorageService
import com.evtavio.sdk.utility.AdUnitUtility
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A centralized manager responsible for the entire ad caching process.
 *
 * This class prefetches ads for each configured ad unit ahead of time by directly
 * calling the [AdRequestManager] and storing the results in the [AdStorageService].
 * It manages its own lifecycle and state internally.
 *
 * @param adRequestManager Handles the actual request to fetch ads.
 * @param sessionRepository Provides caching configuration like max impressions and retry attempts.
 * @param adStorageService A service to store the cached ads.
 * @param context The Android context needed for the ad request.
 * @param adManager The [AdManager] to subscribe to ad cycles.
 * @param sessionManager The [SessionManager] to subscribe to session updates.
 */
internal class AdCachingManager(
    private val adRequestManager: AdRequestManager,
    private val sessionRepository: SessionRepository,
    private val adStorageService: AdStorageService,
    private val context: Context,
    adManager: AdManager,
    sessionManager: SessionManager,
    private val isTestAd: Boolean = false,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val scope: CoroutineScope = CoroutineScope(dispatcher + SupervisorJob())
) : CacheManagerProtocol {
    private var impressionCounts = mapOf<String, Int>()
    private var currentAttempts = 0

    // Internal state management, private and encapsulated within the manager.
    private var timerJob: Job? = null

    private var failedToRetrieveAd = false

    init {
        sessionManager.onSessionUpdateSuccess.add { onSessionUpdateFinished() }
        adManager.onAdCycleCompleted.add { onAdCycleCompleted() }
    }

    // --- Internal Logic ---

    /**
     * This function is called by the [AdManager] whenever an ad cycle completes.
     */
    private fun onAdCycleCompleted() {
        startCaching()
    }

    /**
     * This function should be called by the [SessionManager] when a session update
     * completes successfully. This ensures caching logic runs with fresh data.
     */
    private fun onSessionUpdateFinished() {
        // A null or empty list keeps the previously stored ad units.
        sessionRepository.cachedAdUnits?.takeIf { it.isNotEmpty() }?.let {
            adStorageService.setCachedAdUnits(it)
        }
        adStorageService.cachedAdSequences
        assignImpressionForAdUnits()
        startCaching()
    }

    /**
     * Resets the failedToRetrieveAd flag and starts a timer that, after [interval] seconds,
     * kicks off another caching cycle and counts the attempt.
     */
    private fun startTimer(interval: Double) {
        // A zero or negative interval disables the retry timer.
        if (interval <= 0.toDouble()) return

        failedToRetrieveAd = false// Reset the flag for the new attempt
        timerJob?.cancel()
        timerJob = scope.launch {
            // The interval is in seconds; for example, 2.5 becomes 2500 ms.
            val timerInMilliseconds = (interval * 1000).toLong()
            delay(timerInMilliseconds)
            startCaching()
            // startCaching only launches a coroutine, so the attempt is counted before that
            // caching pass finishes.
            currentAttempts++
        }
    }

    private fun assignImpressionForAdUnits() {
        // Every stored unit gets the same budget; with no configured maximum it is 0, which
        // disables caching for all units.
        this.impressionCounts = adStorageService.cachedAdSequences.keys.associateWith {
            sessionRepository.adCacheMaxImpressions ?: 0
        }
    }

    /**
     * This is the core private function that orchestrates the ad prefetching logic.
     */
    private fun startCaching() {
        // A new pass replaces any pending retry so two passes are not scheduled for one failure.
        timerJob?.cancel()

        scope.launch {
            val adUnitsToPrefetch = getAdUnits().filter { shouldCacheAdUnit(it) }

            if (adUnitsToPrefetch.isEmpty()) {
                handleCachingComplete()
                return@launch
            }

            // One concurrent request per unit; results are applied only after all of them finish.
            val results = adUnitsToPrefetch.map { adUnit ->
                async { cacheAdUnit(adUnit) }
            }.awaitAll()

            val (updatedCounts, anyFailed) = processCachingResults(results)
            impressionCounts = updatedCounts
            failedToRetrieveAd = anyFailed

            handleCachingComplete()
        }
    }

    private fun getAdUnits(): List<String> {
        return adStorageService.cachedAdSequences.keys.toList()
    }

    private fun shouldCacheAdUnit(adUnit: String): Boolean {
        // Fetch only when the unit's stored sequence is absent or empty, so a unit that still
        // holds ads is never refilled.
        return !impressionsHaveBeenReached(adUnit) && adStorageService.cachedAdSequences[adUnit].isNullOrEmpty()
    }

    private fun impressionsHaveBeenReached(adUnit: String): Boolean {
        val count = impressionCounts[adUnit]
        // A unit with no assigned count, or with a count at or below zero, counts as exhausted, so
        // units missing from impressionCounts are never prefetched.
        return count == null || count <= 0
    }


    private suspend fun cacheAdUnit(adUnit: String): CacheResult {
        return try {
            val (size, position) = AdUnitUtility.adUnitToConfig(adUnit)
            // This runs within the suspend context
            val result = adRequestManager.requestAd(context, size, position,  isTestAd, true, adUnit)
            CacheResult.Success(adUnit = adUnit, audioAds = result?.second)
        } catch (e: Exception) {
            CacheResult.Failure(adUnit = adUnit)
        }
    }

    private fun processCachingResults(results: List<CacheResult>): Pair<Map<String, Int>, Boolean> {
        var hadFailure = false
        val newCounts = impressionCounts.toMutableMap()

        results.forEach { result ->
            when (result) {
                is CacheResult.Success -> {
                    result.audioAds?.let { ads ->
                        if (ads.isNotEmpty()) {
                            // Each filled unit uses one of its allowed impressions; with a max of
                            // 3, a unit is refilled three times and then skipped.
                            newCounts[result.adUnit] = (newCounts[result.adUnit] ?: 0) - 1
                            adStorageService.updateCachedAdUnit(result.adUnit, ads)
                            return@forEach
                        }
                    }
                    // A success with null or empty ads is treated as a failure, so it triggers the
                    // retry timer and leaves the count unchanged.
                    hadFailure = true
                }
                is CacheResult.Failure -> {
                    hadFailure = true
                }
            }
        }
        return Pair(newCounts, hadFailure)
    }

    private fun handleCachingComplete() {
        if (!failedToRetrieveAd) return

        // With no configured interval, a failed pass is not retried.
        val interval = sessionRepository.adCacheInterval?.toDouble() ?: return

        if (attemptsHaveBeenReached()) {
            return
        }

        startTimer(interval)
    }

    /**
     * With no configured max attempts, retries are treated as exhausted and never scheduled.
     */
    private fun attemptsHaveBeenReached() = sessionRepository.maxAdCacheAttempts?.let {
        currentAttempts >= it
    } ?: true

    fun cleanup() {
        timerJob?.cancel()
        // Once the scope is cancelled, later callbacks launch nothing.
        scope.cancel()
        impressionCounts = mapOf()
    }
}

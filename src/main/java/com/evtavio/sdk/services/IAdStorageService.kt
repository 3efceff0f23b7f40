/*
 * Declares the per-unit cache of prefetched ads. setCachedAdUnits opens empty slots,
 * updateCachedAdUnit fills a unit's slot, and getCachedAdSequence takes the ads out, leaving the
 * slot empty for the next fill.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.data.models.InternalAudioAd

/**
 * In-memory store of prefetched ad sequences, one per cached ad unit.
 */
internal interface IAdStorageService {

    /**
     * Every cached ad unit with its sequence; a used-up sequence is an empty list.
     */
    val cachedAdSequences: Map<String, List<InternalAudioAd>>

    fun cachedAdSequenceExists(adUnitId: String): Boolean

    /**
     * Returns the unit's sequence and leaves it empty, so the same ads are handed out once.
     */
    fun getCachedAdSequence(adUnitId: String): List<InternalAudioAd>?

    /**
     * Sets the ad units to cache, each with an empty sequence.
     */
    fun setCachedAdUnits(cachedAdUnits: List<String>)

    fun updateCachedAdUnit(adUnitId: String, adSequence: List<InternalAudioAd>)
}

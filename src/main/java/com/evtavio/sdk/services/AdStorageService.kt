/*
 * Keeps an in-memory map from ad unit ID to a cached ad sequence. setCachedAdUnits must run first
 * to create the map; until then lookups return nothing and updates are dropped. A read through
 * getCachedAdSequence hands the sequence out once and leaves an empty list under its key.
 */
package com.evtavio.sdk.services

import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.interfaces.utility.IAMDebug

internal class AdStorageService(private val amDebug: IAMDebug) : IAdStorageService {
  override fun cachedAdSequenceExists(adUnitId: String): Boolean = _cachedAdSequences?.containsKey(adUnitId) ?: false
  /**
   * Consumes the entry: a second call returns an empty list, and cachedAdSequenceExists still
   * returns true because the key remains.
   */
  override fun getCachedAdSequence(adUnitId: String): List<InternalAudioAd>? {
    val cachedAdSequence = _cachedAdSequences?.get(adUnitId)
    _cachedAdSequences?.put(adUnitId, emptyList())

    return cachedAdSequence
  }

  override val cachedAdSequences: Map<String, List<InternalAudioAd>> get() = _cachedAdSequences ?: emptyMap()

  /**
   * Volatile only makes the replaced map reference visible across threads.
   */
  @Volatile private var _cachedAdSequences: MutableMap<String, List<InternalAudioAd>>? = null

  override fun setCachedAdUnits(cachedAdUnits: List<String>) {
    // An empty list leaves any existing map and its sequences in place.
    if (cachedAdUnits.isEmpty()) {
      amDebug.log("$TAG: Failure to set cached ad units: No cached ad units provided.")
      return
    }
    // Replaces the whole map, so sequences cached for earlier units are dropped.
    _cachedAdSequences = cachedAdUnits.associateWith { mutableListOf<InternalAudioAd>() }.toMutableMap()
  }

  override fun updateCachedAdUnit(adUnitId: String, adSequence: List<InternalAudioAd>) {
    // Does nothing before setCachedAdUnits; it can also add a key that was not in the list.
    _cachedAdSequences?.put(adUnitId, adSequence)
  }

  companion object {
    private const val TAG = "AdStorageService"
  }
}

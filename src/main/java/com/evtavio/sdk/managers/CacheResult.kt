/*
 * Lets a prefetch report, per ad unit, either its ads or a failure; a Success may still carry null
 * or an empty list.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.models.InternalAudioAd

/**
 * Outcome of prefetching one ad unit: the ads the request returned (possibly none), or a failure.
 */
internal sealed class CacheResult {
    data class Success(val adUnit: String, val audioAds: List<InternalAudioAd>?) : CacheResult()
    data class Failure(val adUnit: String) : CacheResult()
}

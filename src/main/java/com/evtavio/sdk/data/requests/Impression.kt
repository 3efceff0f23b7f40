package com.evtavio.sdk.data.requests

import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.Moment

/**
 * The slot being filled: test flag, how many ads may come back, whether the request prefetches
 * for the cache, and where and how the ad will play.
 */
data class Impression(
    val test: Boolean,
    val maxAds: Int,
    val cached: Boolean,
    val contentRating: String?,
    val adUnitId: String,
    val placement: Placement,
    val creative: Creative,
    val moments: Array<Moment>
)

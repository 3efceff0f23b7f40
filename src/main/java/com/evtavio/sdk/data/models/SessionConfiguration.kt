/*
 * Holds one session's settings as an immutable value: endpoint URLs and request headers, frequency
 * caps, volume thresholds, notice and button labels, privacy flags, accepted MIME types, skip
 * timing and ad-cache settings. No field has a default, so every caller must pass each value,
 * giving null where a nullable setting is absent.
 */
package com.evtavio.sdk.data.models

import com.evtavio.sdk.data.responses.AdCache
import com.evtavio.sdk.data.responses.Country

/**
 * As a data class, equals and hashCode compare every field, and copy(...) changes chosen fields
 * while keeping the rest.
 */
data class SessionConfiguration(
    val trackingURL: String,
    val nonTrackingURL: String,
    val errorURL: String,
    val adReportURL: String,
    val headers: Map<String, String>,
    val frequencyCapImpressions: Int?,
    val frequencyCapDuration: Float?,
    val rewardedVolumeThreshold: Float?,
    val skippableVolumeThreshold: Float?,
    val backgroundVolumeThreshold: Float?,
    val raiseVolumeNoticeLabel: String,
    val unmuteNoticeLabel: String,
    val raiseVolumeButtonLabel: String,
    val closeAdButtonLabel: String,
    val reportAdLabel: String?,
    val coppaApplies: Boolean,
    val requestTimeout: Long,
    val audioMimeTypes: List<String>,
    val bannerMimeTypes: List<String>,
    val country: Country,
    val gdprApplies: Boolean,
    val allowMarkup: Boolean,
    val timeUntilSkipAppears: Long?,
    val minAdDurationForSkipButtonToAppear: Long?,
    val adCache: AdCache?,
    val maxAds: Int,
    val omImpressionDelay: Long?,
)

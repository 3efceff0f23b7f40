/*
 * Immutable response grouping ad request and report URLs, headers, limits, regulatory data,
 * country ads, labels and features.
 */
package com.evtavio.sdk.data.responses

/**
 * Nullable fields like frequencyCap, adCache and the skip timings may be null; the other fields
 * are required.
 */
data class Configuration(
    val adRequestUrls: AdRequestUrls,
    val errorUrl: String,
    val adReportUrl: String,
    val headers: List<Header>,
    val requestTimeout: Long,
    val maxAds: Int,
    val frequencyCap: FrequencyCap?,
    val volumeThresholds: List<VolumeThreshold>,
    val mimeTypes: MimeTypes,
    val regs: ResponseRegs,
    val country: Country,
    val labels: Labels,
    val features: List<Feature>,
    val allowMarkup: Boolean,
    val timeUntilSkipButtonAppears: Long?,
    val minAdDurationForSkipButtonToAppear: Long?,
    val adCache: AdCache?,
    val omImpressionDelay: Long?
)

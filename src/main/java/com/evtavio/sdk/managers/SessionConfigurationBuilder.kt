/*
 * Flattens the server Configuration response into the SessionConfiguration model. Nested sections
 * such as ad request URLs, labels, regulations, MIME types and volume thresholds become flat
 * fields. The single method keeps no state and builds a new object on each call.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.SessionConfiguration
import com.evtavio.sdk.data.responses.Configuration

internal class SessionConfigurationBuilder : ISessionConfigurationBuilder {

    /**
     * Apart from the null-safe frequencyCap and threshold lookups, values are passed through as
     * read, with no checks or defaults added.
     */
    override fun createSessionConfiguration(configuration: Configuration): SessionConfiguration {
        val adRequestUrlsTrackingEnabled = configuration.adRequestUrls.trackingEnabled
        val adRequestUrlsTrackingDisabled = configuration.adRequestUrls.trackingDisabled
        val errorUrl = configuration.errorUrl
        val adReportUrl = configuration.adReportUrl
        // Turns the header list into a map. With duplicate keys the later entry wins, and an empty
        // list gives an empty map.
        val headers = configuration.headers.associate { it.key to it.value }
        // A missing frequencyCap makes both the impression count and the duration null.
        val frequencyCapAmount = configuration.frequencyCap?.impressions
        val frequencyCapDuration = configuration.frequencyCap?.duration
        // Each placement takes the first matching entry in volumeThresholds. A placement with no
        // entry yields null, and later entries for the same placement are ignored.
        val rewardedThreshold =
            configuration.volumeThresholds.find { it.placement == Placement.REWARDED }?.threshold
        val skippableThreshold =
            configuration.volumeThresholds.find { it.placement == Placement.SKIPPABLE }?.threshold
        val backgroundThreshold =
            configuration.volumeThresholds.find { it.placement == Placement.BACKGROUND }?.threshold
        val raiseVolumeNotice = configuration.labels.raiseVolumeNotice
        val unmuteNotice = configuration.labels.unmuteNotice
        val raiseVolumeButton = configuration.labels.raiseVolumeButton
        val closeAdButton = configuration.labels.closeAdButton
        val reportAd = configuration.labels.reportAd
        val coppaApplies = configuration.regs.coppaApplies
        val gdprApplies = configuration.regs.gdprApplies
        val requestTimeout = configuration.requestTimeout
        val validAudioMimeTypes = configuration.mimeTypes.audio
        val validBannerMimeTypes = configuration.mimeTypes.companionBanner
        val country = configuration.country
        val allowMarkup = configuration.allowMarkup
        val timeUntilSkipButtonAppears = configuration.timeUntilSkipButtonAppears
        val minAdDurationForSkipButtonToAppear = configuration.minAdDurationForSkipButtonToAppear
        val adCache = configuration.adCache
        val maxAds = configuration.maxAds
        val omImpressionDelay = configuration.omImpressionDelay

        // Several names change in the mapping. The trackingEnabled and trackingDisabled URLs
        // become trackingURL and nonTrackingURL, and frequencyCap impressions become
        // frequencyCapImpressions. Also, timeUntilSkipButtonAppears becomes timeUntilSkipAppears,
        // and each label gains a Label suffix.
        return SessionConfiguration(
            trackingURL = adRequestUrlsTrackingEnabled,
            nonTrackingURL = adRequestUrlsTrackingDisabled,
            errorURL = errorUrl,
            adReportURL = adReportUrl,
            headers = headers,
            frequencyCapImpressions = frequencyCapAmount,
            frequencyCapDuration = frequencyCapDuration,
            rewardedVolumeThreshold = rewardedThreshold,
            skippableVolumeThreshold = skippableThreshold,
            backgroundVolumeThreshold = backgroundThreshold,
            raiseVolumeNoticeLabel = raiseVolumeNotice,
            unmuteNoticeLabel = unmuteNotice,
            raiseVolumeButtonLabel = raiseVolumeButton,
            closeAdButtonLabel = closeAdButton,
            reportAdLabel = reportAd,
            coppaApplies = coppaApplies,
            gdprApplies = gdprApplies,
            requestTimeout = requestTimeout,
            audioMimeTypes = validAudioMimeTypes,
            bannerMimeTypes = validBannerMimeTypes,
            country = country,
            allowMarkup = allowMarkup,
            timeUntilSkipAppears = timeUntilSkipButtonAppears,
            minAdDurationForSkipButtonToAppear = minAdDurationForSkipButtonToAppear,
            adCache = adCache,
            maxAds = maxAds,
            omImpressionDelay = omImpressionDelay
        )
    }
}

package com.evtavio.sdk.interfaces.managers

import android.content.Context

import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment

/**
 * Handles requesting and processing audio ads.
 */
internal interface IAdRequestManager {
    /**
     * Requests an audio ad from the server.
     *
     * @param context The application context.
     * @param bannerSize The size of the ad banner.
     * @param adFormat The format of the ad.
     * @param isTestAds Whether the ad is a test ad.
     * @param isCached Whether the ad should be cached.
     * @param adUnitId The ad unit ID.
     * @param moment The current playback moment, if applicable.
     * @return A pair of the request's result and the ads it returned, null when none came back.
     */
    suspend fun requestAd(
        context: Context,
        bannerSize: InternalBannerSize,
        adFormat: Placement,
        isTestAds: Boolean,
        isCached: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ): Pair<AdRequestResult, List<InternalAudioAd>?>
}

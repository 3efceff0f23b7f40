/*
 * Returns a result code paired with the ads. The code is FINISHED whenever a stored sequence is
 * used; otherwise both parts come straight from the request manager.
 */
package com.evtavio.sdk.managers

import android.content.Context

import com.evtavio.sdk.data.enums.AdRequestResult
import com.evtavio.sdk.data.enums.InternalBannerSize
import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.InternalAudioAd
import com.evtavio.sdk.data.models.Moment
import com.evtavio.sdk.interfaces.managers.IAdRequestManager
import com.evtavio.sdk.services.IAdStorageService

/**
 * Gets the ads for a segment: the prefetched sequence of the ad unit when one is stored, else a
 * fresh ad request.
 */
internal class AdRetrievalService(
    private val adStorageService: IAdStorageService,
    private val adRequestManager: IAdRequestManager
) {
    suspend fun retrieveAd(
        context: Context,
        bannerSize: InternalBannerSize,
        placement: Placement,
        isTestAds: Boolean,
        adUnitId: String,
        moment: Moment? = null
    ): Pair<AdRequestResult, List<InternalAudioAd>?> {
        // Taking the cached sequence empties it, so AdCachingManager refills it later.
        val cachedAds = adStorageService.getCachedAdSequence(adUnitId)
        // A null stored sequence and an empty one both count as a miss and lead to a request.
        if (!cachedAds.isNullOrEmpty()) {
            return Pair(AdRequestResult.FINISHED, cachedAds)
        }
        // The literal false goes in the slot after isTestAds; moment is forwarded as given and is
        // null by default.
        return adRequestManager.requestAd(
            context,
            bannerSize,
            placement,
            isTestAds,
            false,
            adUnitId,
            moment
        )
    }
}

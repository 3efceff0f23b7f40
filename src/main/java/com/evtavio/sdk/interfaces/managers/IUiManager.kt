package com.evtavio.sdk.interfaces.managers

import android.content.Context

import com.evtavio.sdk.data.enums.Placement
import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.InternalAudioAd

import kotlinx.coroutines.CoroutineScope

/**
 * Manages UI components such as Close, Info, and Clickthrough buttons.
 */
internal interface IUiManager {

    /**
     * Callbacks executed when a banner ad is displayed.
     */
    var onBannerDisplayed: List<((
        isCached: Boolean,
        autoDismissTimeMilliSeconds: Long,
        placement: Placement,
        scope: CoroutineScope,
        audioAd: InternalAudioAd,
        autoDismissFunction: () -> Unit,
        showAlbumArtwork: Boolean
    ) -> Unit)?>

    /**
     * Initializes UI elements such as Close, Info, and Clickthrough buttons.
     *
     * This function sets up the necessary UI components based on the provided configuration.
     *
     * @param context The application context used to access resources and services.
     * @param configuration The ad configuration, which may contain
     * optional overrides for UI components such as the Close button and Info button.
     */
    fun initializeUiElements(context: Context, configuration: AdConfiguration?)
}

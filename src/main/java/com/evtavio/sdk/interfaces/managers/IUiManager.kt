package com.evtavio.sdk.interfaces.managers

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.evtavio.sdk.data.models.AdConfiguration
import com.evtavio.sdk.data.models.CompanionBanner
import com.evtavio.sdk.data.models.InternalAudioAd

/**
 * Manages UI components such as Close, Info, and Clickthrough buttons.
 */
internal interface IUiManager {

    /**
     * Callbacks executed when a banner ad is displayed.
     */
    var onBannerDisplayed: MutableList<(
        companionBanner: CompanionBanner?,
        bannerView: View?,
        audioAd: InternalAudioAd?,
        skipButton: View?,
        countdownText: TextView?,
        adProgressBar: ProgressBar?,
        reportButton: Button?,
        infoIcon: ImageView?
    ) -> Unit>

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

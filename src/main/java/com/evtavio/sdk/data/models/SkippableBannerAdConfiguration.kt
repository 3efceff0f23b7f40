/*
 * Holds the parts of a skippable banner ad: the banner and skip button views plus the countdown
 * and report settings, which are passed to AdConfiguration.
 */
package com.evtavio.sdk.data.models

import android.view.View

class SkippableBannerAdConfiguration(banner: BannerConfiguration, countdownConfiguration: CountdownConfiguration, reportAdConfiguration: ReportAdConfiguration, skipButton: View): AdConfiguration(
    countdownConfiguration = countdownConfiguration, reportAdConfiguration = reportAdConfiguration
) {
    var bannerConfiguration: BannerConfiguration = banner

    var skipButton: View

    init {
        this.skipButton = skipButton
    }
}

/*
 * Adds a banner and an unmute prompt to the shared countdown and report configuration, and lets
 * either be replaced after construction.
 */
package com.evtavio.sdk.data.models

/**
 * Wraps a banner and the unmute prompt of a rewarded ad; countdown and report settings go to the
 * base class.
 */
class RewardedBannerAdConfiguration(banner: BannerConfiguration, countdownConfiguration: CountdownConfiguration, reportAdConfiguration: ReportAdConfiguration, unmutePrompt: UnmutePromptConfiguration): AdConfiguration(
    countdownConfiguration = countdownConfiguration, reportAdConfiguration = reportAdConfiguration
) {
    /**
     * Starts as the banner passed to the constructor, but it is a var, so it can be swapped later.
     */
    var bannerConfiguration: BannerConfiguration = banner

    var unmutePrompt: UnmutePromptConfiguration = unmutePrompt
}

package com.evtavio.sdk.data.models

/**
 * Base of the configurations passed to playAd: the countdown and report views every foreground ad
 * uses. The subclasses add the banner and their own controls.
 */
open class AdConfiguration(
    val countdownConfiguration: CountdownConfiguration,
    val reportAdConfiguration: ReportAdConfiguration
)

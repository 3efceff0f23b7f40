package com.evtavio.sdk.data.models

import android.widget.ProgressBar
import android.widget.TextView

/**
 * Views for the countdown: the text shows the seconds left and the bar drains with them.
 */
data class CountdownConfiguration(
    val countdownText: TextView,
    val timerFill: ProgressBar
)

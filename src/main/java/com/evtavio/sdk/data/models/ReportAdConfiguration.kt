package com.evtavio.sdk.data.models

import android.widget.Button
import android.widget.ImageView

/**
 * Views for reporting an ad: tapping the info icon shows the report button, which opens the
 * report page.
 */
data class ReportAdConfiguration(
    val infoIcon: ImageView,
    val reportAdButton: Button
)

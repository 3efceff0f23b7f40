/*
 * Nests the step's value and action under progress, beside the optional application.
 */
package com.welsavel.ignite.cl.aidl.client.models

/**
 * Payload of an installation progress report.
 */
data class InstallationProgressData(
    val progress: ProgressValue,
    val application: Application?,
) {

    data class ProgressValue(val value: Double, val action: String)
}

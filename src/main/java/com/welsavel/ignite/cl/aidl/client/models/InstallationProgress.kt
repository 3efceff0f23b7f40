package com.welsavel.ignite.cl.aidl.client.models

/**
 * Progress of an installation: [action] names the current step (downloading, installing, ...) and
 * [value] is its percentage.
 */
class InstallationProgress(
    val taskId: String,
    val value: Double,
    val action: String,
    val partnerMetaData: String?,
    val application: Application?,
) : Progress()

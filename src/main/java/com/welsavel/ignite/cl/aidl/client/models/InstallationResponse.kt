package com.welsavel.ignite.cl.aidl.client.models

/**
 * Result of an installation: the app is installed.
 */
class InstallationResponse(
    val taskId: String,
    val application: Application,
    partnerMetaData: String?,
) : Response(partnerMetaData)

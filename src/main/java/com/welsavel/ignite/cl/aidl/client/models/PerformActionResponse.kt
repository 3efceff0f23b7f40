package com.welsavel.ignite.cl.aidl.client.models

/**
 * Result of an action performed on an app (e.g. launch).
 */
class PerformActionResponse(
    val taskId: String,
    val application: Application,
    partnerMetaData: String?,
) : Response(partnerMetaData)

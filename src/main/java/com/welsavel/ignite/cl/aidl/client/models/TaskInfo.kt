package com.welsavel.ignite.cl.aidl.client.models

/**
 * The service's task for a request, as reported when it is scheduled or started.
 */
data class TaskInfo(
    val taskId: String?,
    val application: Application?,
    val partnerMetadata: String?,
)

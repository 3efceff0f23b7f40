package com.welsavel.ignite.cl.aidl.client.models

/**
 * Result of a task-info request.
 */
class TaskInfoResponse(
    val taskInfo: TaskInfo,
    val taskId: String?,
    partnerMetaData: String?,
) : Response(partnerMetaData)

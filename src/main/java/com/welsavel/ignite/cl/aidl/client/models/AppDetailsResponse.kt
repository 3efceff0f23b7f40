package com.welsavel.ignite.cl.aidl.client.models

/**
 * Result of an application-details request.
 */
class AppDetailsResponse(
    val taskId: String?,
    val applicationSummary: Application?,
) : Response()

package com.welsavel.ignite.cl.aidl.client.models.error

import app.update.JsonName

/**
 * A failed request: the service's error [code] and [message], the task it belongs to, and the
 * request's partner metadata. Codes set by the client itself: 23 invalid metadata, 24 invalid
 * input, 25 service not connected.
 */
open class Error(
    val code: Int,
    val message: String?,
    var taskId: String?,
    @JsonName("partnerMetadata") val partnerMetaData: String?,
)

/*
 * Ties a failed installation to one application, and optionally to the input that was rejected.
 */
package com.welsavel.ignite.cl.aidl.client.models.error

import com.welsavel.ignite.cl.aidl.client.models.Application

/**
 * A failed installation of one [application].
 */
class InstallationError(
    code: Int,
    message: String?,
    taskId: String?,
    partnerMetaData: String?,
    var application: Application?,
    val errorData: ErrorData? = null,
) : Error(code, message, taskId, partnerMetaData) {

    /**
     * Here errorMetadata becomes partnerMetaData and taskId is always null; taskId stays a var, so
     * it can be filled in later.
     */
    constructor(
        code: Int,
        message: String?,
        errorMetadata: String?,
        application: Application?,
        errorData: ErrorData?,
    ) : this(code, message, null, errorMetadata, application, errorData)

    /** The input that was rejected. */
    data class ErrorData(val input: String)
}

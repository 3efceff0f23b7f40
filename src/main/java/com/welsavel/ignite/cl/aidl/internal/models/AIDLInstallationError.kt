package com.welsavel.ignite.cl.aidl.internal.models

import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

/**
 * An installation error as the service sends it: one error for a whole request, naming the
 * applications it concerns.
 */
class AIDLInstallationError(
    code: Int,
    message: String?,
    taskId: String?,
    partnerMetaData: String?,
    val applicationsList: List<Application>?,
) : Error(code, message, taskId, partnerMetaData) {

    /** The same error without an application, for a request whose applications are not listed. */
    fun toInstallationError() = InstallationError(
        code = code,
        message = message,
        taskId = taskId,
        partnerMetaData = partnerMetaData,
        application = null,
    )
}

/*
 * Sends an installation error to the handler's response callback: one converted error when no
 * applications are listed, otherwise one error per application with the shared code, message, task
 * id and metadata.
 */
package app.dispatch

import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError

class TaskInstallationErrorDispatch(
    private val error: AIDLInstallationError,
    private val context: InstallResponseHandler) : () -> Unit by {

    if (error.applicationsList == null) {
        context.responseCallback?.onError(error.toInstallationError())
    } else error.applicationsList!!.forEach {
        val err = InstallationError(
            code = error.code,
            message = error.message,
            taskId = error.taskId,
            partnerMetaData = error.partnerMetaData,
            application = it
        )
        context.responseCallback?.onError(err)
    }
}

/*
 * Action that first moves the complete listener to the ERROR phase on the calling thread, then
 * posts the task error dispatch to the UI thread.
 */
package app.dispatch

import app.request.FlowControl
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import ignite.bridge.IgniteServiceClient.IgniteHelpers

class TaskErrorAction(
    private val context: InstallResponseHandler,
    private val error: AIDLInstallationError) : () -> Unit by {
    context.completeListener.onPhaseChanged(FlowControl.Phase.ERROR)
    IgniteHelpers.runOnUiThread(TaskInstallationErrorDispatch(error, context))
}

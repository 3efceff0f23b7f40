/*
 * Action that first moves the command listener to the ERROR phase on the calling thread, then
 * posts the error dispatch to the UI thread.
 */
package app.dispatch

import app.request.FlowControl
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import ignite.bridge.IgniteServiceClient.IgniteHelpers

class InstallErrorAction(
    private val context: InstallationCallback,
    private val error: AIDLInstallationError) : () -> Unit by {
    context.commandListener.onPhaseChanged(FlowControl.Phase.ERROR)
    IgniteHelpers.runOnUiThread(InstallationErrorDispatch(error, context))
}

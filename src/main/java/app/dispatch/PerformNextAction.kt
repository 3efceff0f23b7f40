/*
 * Action that moves the installation command listener to the PERFORM_NEXT phase.
 */
package app.dispatch

import app.request.FlowControl

class PerformNextAction(private val context: InstallationCallback) : () -> Unit by {
    context.commandListener.onPhaseChanged(FlowControl.Phase.PERFORM_NEXT)
}

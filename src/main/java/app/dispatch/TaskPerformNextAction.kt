/*
 * Action that moves the handler's complete listener to the PERFORM_NEXT phase.
 */
package app.dispatch

import app.request.FlowControl

class TaskPerformNextAction(private val context: InstallResponseHandler) : () -> Unit by {
    context.completeListener.onPhaseChanged(FlowControl.Phase.PERFORM_NEXT)
}

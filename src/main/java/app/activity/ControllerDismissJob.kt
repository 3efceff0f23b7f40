package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController

/** Dismisses the controller, ends its measurement session and finishes the activity. */
internal class ControllerDismissJob(
    private val controller: DraraTixBaseViewController
) {
    fun run() {
        controller.eventController.onDismiss()
        controller.dismissed = true
        controller.omSessionManager?.omAdSession?.adSession?.a()
        // The session references are cleared after the call above, so later calls through
        // omSessionManager find no session.
        controller.omSessionManager?.omAdSession?.adSession = null
        controller.omSessionManager?.omAdSession = null
        controller.activity.finish()
    }
}

/*
 * Wraps a controller so that a single run call shows that controller's own activity.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController

/** Shows the controller's activity. */
internal class ControllerStartJob(
    private val controller: DraraTixBaseViewController
) {
    fun run() {
        controller.showActivity(controller.activity)
    }
}

/*
 * Wraps one call that tells the controller's connection events to restore state.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController

internal class ControllerDelegateTask(private val controller: DraraTixBaseViewController) {

    suspend fun run() {
        controller.connectionEvents.notifyRestoreState()
    }
}

/*
 * Shows message through ShowErrorDialogTask on the main dispatcher, or does nothing when no
 * controller is held.
 */
package app.controller.actions

import app.activity.ShowErrorDialogTask
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import installer.ControllerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ControllerHolder.showErrorDialog(message: String) {
    val c = mController.get() ?: return
    // The cast throws ClassCastException unless the controller is DraraTixBaseViewController.
    withContext(Dispatchers.Main) { ShowErrorDialogTask(c as DraraTixBaseViewController, message).run() }
}

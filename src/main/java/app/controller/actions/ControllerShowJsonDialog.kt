/*
 * Shows json through ShowJsonDialogTask on the main dispatcher, or does nothing when no controller
 * is held.
 */
package app.controller.actions

import app.activity.ShowJsonDialogTask
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import installer.ControllerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ControllerHolder.showJsonDialog(json: String) {
    val c = mController.get() ?: return
    // The cast throws ClassCastException unless the controller is DraraTixBaseViewController.
    withContext(Dispatchers.Main) { ShowJsonDialogTask(c as DraraTixBaseViewController, json).run() }
}

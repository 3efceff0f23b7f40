/*
 * Opens url with OpenBrowserTask on the main dispatcher, returning early when no controller is
 * held.
 */
package app.controller.actions

import app.activity.OpenBrowserTask
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import installer.ControllerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ControllerHolder.openBrowser(url: String) {
    val c = mController.get() ?: return
    // The cast throws ClassCastException unless the controller is DraraTixBaseViewController.
    withContext(Dispatchers.Main) { OpenBrowserTask(c as DraraTixBaseViewController, url).run() }
}

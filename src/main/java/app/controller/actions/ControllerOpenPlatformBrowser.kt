package app.controller.actions

import app.activity.OpenPlatformBrowserTask
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import installer.ControllerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ControllerHolder.openPlatformBrowser(url: String) {
    val c = mController.get() ?: return
    // Runs on the main dispatcher; the cast throws unless c is DraraTixBaseViewController.
    withContext(Dispatchers.Main) { OpenPlatformBrowserTask(c as DraraTixBaseViewController, url).run() }
}

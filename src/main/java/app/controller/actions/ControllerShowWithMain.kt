package app.controller.actions

import app.activity.SetOrientationJob
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import installer.ControllerHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ControllerHolder.showWithMain(orientation: Boolean, json: String) {
    val c = mController.get() ?: return
    // Runs on the main dispatcher and suspends until done; c must be DraraTixBaseViewController.
    withContext(Dispatchers.Main, SetOrientationJob(c as DraraTixBaseViewController, json, orientation))
}

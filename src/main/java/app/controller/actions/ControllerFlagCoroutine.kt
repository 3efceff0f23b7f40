/*
 * Runs CustomCloseButtonToggle on the main thread for the holder's controller, with x as the
 * visibility, and suspends until it finishes; a null reference skips it.
 */
package app.controller.actions

import app.activity.CustomCloseButtonToggle
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ControllerFlagCoroutine(controllerHolder: ControllerHolder, x: Boolean) {
    controllerHolder.controllerReference.get()?.let {

        withContext(Dispatchers.Main) {
            // The cast throws if the referent is not a DraraTixBaseViewController.
            CustomCloseButtonToggle(controller = it as DraraTixBaseViewController, visible = x).run()
        }
    }
}

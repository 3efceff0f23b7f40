/*
 * Runs ProcessUrlTask on the main dispatcher with x as the URL for the holder's controller; a null
 * reference skips it, and any other referent type fails the cast.
 */
package app.controller.actions

import app.activity.ProcessUrlTask
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ControllerTextActionCoroutine(controllerHolder: ControllerHolder, x: String) {
    controllerHolder.controllerReference.get()?.let {

        withContext(Dispatchers.Main) {
            ProcessUrlTask(controller = it as DraraTixBaseViewController, url = x).run()
        }
    }
}

/*
 * Runs ControllerStartJob for the holder's controller on the main dispatcher and suspends until it
 * returns; nothing happens when the reference yields null.
 */
package app.controller.actions

import app.activity.ControllerStartJob
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ShowControllerCoroutine(controllerHolder: ControllerHolder) {
    controllerHolder.controllerReference.get()?.let {

        withContext(Dispatchers.Main) {
            ControllerStartJob(it as DraraTixBaseViewController).run()
        }

    }
}

/*
 * Invokes EndOmSessionAction for the holder's controller on the main dispatcher and suspends until
 * it returns; nothing happens when the reference yields null.
 */
package app.controller.actions

import app.activity.EndOmSessionAction
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ResumeControllerCoroutine(controllerHolder: ControllerHolder) {
    controllerHolder.controllerReference.get()?.let {

        withContext(Dispatchers.Main) {
            EndOmSessionAction(it as DraraTixBaseViewController)()
        }

    }
}

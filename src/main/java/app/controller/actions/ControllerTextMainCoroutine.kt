/*
 * Invokes CalendarEventAction with x for the holder's controller on the main dispatcher and
 * suspends until it returns; skipped when the reference yields null.
 */
package app.controller.actions

import app.activity.CalendarEventAction
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ControllerTextMainCoroutine(controllerHolder: ControllerHolder, x: String) {
    controllerHolder.controllerReference.get()?.let {

        withContext(Dispatchers.Main) {
            CalendarEventAction(it as DraraTixBaseViewController, x)()
        }
    }
}

/*
 * Invokes DismissOfferDialogAction for the holder's controller on the main dispatcher and suspends
 * until it returns; nothing happens when the reference yields null.
 */
package app.controller.actions

import app.activity.DismissOfferDialogAction
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DismissControllerCoroutine(controllerHolder: ControllerHolder) {
    controllerHolder.controllerReference.get()?.let {
        withContext(Dispatchers.Main) {
            DismissOfferDialogAction(it as DraraTixBaseViewController)()
        }
    }
}

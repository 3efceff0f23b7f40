package app.controller.actions

import app.activity.ControllerDismissJob
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UpdateControllerCoroutine(controllerHolder: ControllerHolder) {
    controllerHolder.controllerReference.get()?.let {

        // Switches to the main thread; a referent that is not a DraraTixBaseViewController fails the
        // cast.
        withContext(Dispatchers.Main) {
            ControllerDismissJob(it as DraraTixBaseViewController).run()
        }

    }
}

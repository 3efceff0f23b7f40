package app.controller.actions

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import installer.ControllerHolder

internal suspend fun ControllerHolder.invokeThreeStrings(orientationType: String, extras: String, alternativeBrowser: String) {
    val c = mController.get() ?: return
    // Runs in the caller's context, not Main; non-DraraTixBaseViewController controllers throw
    // ClassCastException.
    DraraTixBaseViewController.showCancelDialog(c as DraraTixBaseViewController, orientationType, extras, alternativeBrowser)
}

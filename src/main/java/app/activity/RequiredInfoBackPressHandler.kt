/*
 * On back press, flags the required information activity, launches a cancel action in its
 * controller's scope, and finishes the activity.
 */
package app.activity

import androidx.activity.OnBackPressedCallback
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import kotlinx.coroutines.launch

class RequiredInfoBackPressHandler(val host: DraraTixRequiredInformationActivity) : Function1<OnBackPressedCallback, Unit> {
    override fun invoke(obj: OnBackPressedCallback) {
        host.backPressed = true
        val controller = host.requiredInfoController
        // The action is only launched, so finish() runs without waiting for it.
        controller.launch { RequiredInfoCancelAction(controller)() }
        host.finish()
    }
}

package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController

/** Shows a toast with the given message through the controller. */
internal class ShowToastJob(
    private val controller: DraraTixBaseViewController,
    private val messageId: Int
) {
    /**
     * messageId goes straight to the controller's toast handler, unchecked.
     */
    fun run() {
        controller.toastHandler.showToast(messageId)
    }
}

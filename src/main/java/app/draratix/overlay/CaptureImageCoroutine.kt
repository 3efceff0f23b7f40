/*
 * Opens the image chooser for the in-app browser. The presenter is read from the bridge on each
 * call, so a presenter removed in the meantime makes the call do nothing. The view is cast to the
 * browser activity, whose imageCapture opens the chooser with that activity.
 */
package app.draratix.overlay

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CaptureImageCoroutine(private val bridge: BrowserPresenterBridge) {
    suspend operator fun invoke() {
        // Launch file picker
        // Guard against presenter being removed from bridge
        val presenter = bridge.presenterRef.get() ?: return
        // The chooser starts an activity, so it is launched on the main thread. With no view,
        // nothing is launched and no imageCaptured follows.
        withContext(Dispatchers.Main) {
            // Ensure that a view is present
            presenter.view?.let {
                // The view is the browser activity
                (it as DraraTixBrowserActivity).apply {
                    imageCapture.launchImageChooser(this)
                }
            }
        }
    }
}

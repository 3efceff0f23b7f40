package app.draratix.overlay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

class BrowserPresenterBridge(
    presenter: BrowserPresenterContract,
    private val scope: CoroutineScope
) : BrowserBridge, CoroutineScope {

    /**
     * Held weakly so the bridge does not keep the presenter alive.
     */
    internal val presenterRef = WeakReference(presenter)

    override fun closeBrowser() {
        // Each call launches a separate job in the injected scope and returns at once.
        launch { showOverlayCoroutine(presenterRef) }
    }

    override fun createCalendarEvent(data: String) {
        launch { forwardStringToPresenterJob(presenterRef, data) }
    }

    override fun displayError(message: String) {
        launch { forwardStringEventJob(presenterRef, message) }
    }

    override fun openOutsideApplication(url: String) {
        launch { forwardStringUpdateJob(presenterRef, url) }
    }

    override fun openShareSheet(data: String) {
        launch { forwardStringMessageJob(presenterRef, data) }
    }

    override fun permissionRequest(permissions: String, i: Int) {
        launch { dispatchStringAndIntJob(presenterRef, permissions, i) }
    }

    override fun setBackButtonEnabled(z: Boolean) {
        launch { setBooleanStateJob(presenterRef, z) }
    }

    override fun setForwardButtonEnabled(z: Boolean) {
        launch { updateForwardNavigationDispatchJob(presenterRef, z) }
    }

    override fun setHeader(header: String) {
        launch { setHeaderJob(presenterRef, header) }
    }

    override fun showToast(i: Int) {
        launch { showToastJob(presenterRef, i) }
    }

    override fun storePicture(url: String) {
        launch { storePictureJob(presenterRef, url) }
    }

    override fun webViewLoadStarted(url: String) {
        launch {
            // Nothing is logged once the presenter has been collected.
            presenterRef.get()?.let {
                // Logging is switched to the main dispatcher.
                withContext(Dispatchers.Main) {
                    logWebViewLoadJob(url)
                }
            }
        }
    }

    override fun captureImage() {
        launch { activeOverlayCoroutine(presenterRef) }
    }

    /**
     * Jobs run in the injected scope's context, so cancelling that scope cancels any forwards
     * still pending.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}

/*
 * Forwards browser bridge calls to a presenter, launching each one as a coroutine in the context
 * of the injected scope. The presenter is held only weakly, so a bridge that outlives it does not
 * keep it in memory. Some calls go to dispatch helpers or to the close and capture coroutine
 * objects. Others switch to Dispatchers.Main and call the presenter or its view directly, and do
 * nothing once the presenter has been collected.
 */
package app.draratix.overlay

import com.draratix.android.sdk.utility.DraraTixLog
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
     * Weak so the bridge never keeps the presenter alive; get() returns null after collection, and
     * the Main-dispatched calls below then skip their work.
     */
    internal val presenterRef = WeakReference(presenter)

    override fun closeBrowser() {
        launch { CloseBrowserCoroutine(this@BrowserPresenterBridge)() }
    }

    override fun createCalendarEvent(data: String) {
        launch { dispatchCreateCalendarEvent(data) }
    }

    override fun displayError(message: String) {
        launch { dispatchDisplayError(message) }
    }

    override fun openOutsideApplication(url: String) {
        launch { dispatchOpenOutsideApplication(url) }
    }

    override fun openShareSheet(data: String) {
        launch { dispatchOpenShareSheet(data) }
    }

    override fun permissionRequest(permissions: String, requestCode: Int) {
        launch { dispatchPermissionRequest(permissions, requestCode) }
    }

    override fun setBackButtonEnabled(enabled: Boolean) {
        launch { dispatchSetBackButtonEnabled(enabled) }
    }

    override fun setForwardButtonEnabled(enabled: Boolean) {
        launch { dispatchSetForwardButtonEnabled(enabled) }
    }

    override fun setHeader(header: String) {
        // The header is dropped, not queued, when the presenter is already gone.
        launch(Dispatchers.Main) { (presenterRef.get() as BrowserPresenter?)?.updateTitle(header) }
    }

    override fun showToast(messageId: Int) {
        launch(Dispatchers.Main) { (presenterRef.get() as BrowserPresenter?)?.showToast(messageId) }
    }

    override fun storePicture(url: String) {
        launch(Dispatchers.Main) { (presenterRef.get() as BrowserPresenter?)?.view?.storePicture(url) }
    }

    /**
     * Only logs the URL, on the main dispatcher, and only while the presenter is still reachable.
     */
    override fun webViewLoadStarted(url: String) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) {
                    DraraTixLog.d("webViewLoadStarted $url")
                }
            }
        }
    }

    override fun captureImage() {
        launch { CaptureImageCoroutine(this@BrowserPresenterBridge)() }
    }

    /**
     * Every launch above inherits the scope's Job and dispatcher, so cancelling that scope cancels
     * any bridge call still pending.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}

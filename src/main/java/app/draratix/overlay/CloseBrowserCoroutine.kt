/*
 * Shuts the in-app browser down. Every step runs on the main thread against the presenter held
 * when the call starts. A missing presenter skips all of the steps, while a missing view or
 * missing settings skips only the steps that need it.
 */
package app.draratix.overlay

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CloseBrowserCoroutine(private val bridge: BrowserPresenterBridge) {
    suspend operator fun invoke() {
        // Guard against presenter being removed from bridge
        val presenter = bridge.presenterRef.get() ?: return

        // The order is frontend close, client listener, browser-closed notice, and finishing the
        // activity last.
        withContext(Dispatchers.Main) {
            // Let the frontend know we've closed
            presenter.sharedInterface.close()

            // Resolve close to clients now
            presenter.settings?.let {
                it.config.listener?.close()
                // Cleared so that later reads of these settings see back navigation as off.
                it.config.backNavigationEnabled = false
            }

            // Notify that the browser was closed
            presenter.view?.apply {
                (this as DraraTixBrowserActivity).apply {
                    navigator.draraTixBrowserClosed()
                }
            }

            // Finish the activity
            presenter.launch {
                presenter.view?.apply {
                    (this as DraraTixBrowserActivity).finish()
                }
            }
        }
    }
}

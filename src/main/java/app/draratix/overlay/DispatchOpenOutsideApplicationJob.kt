/*
 * Opening a URL outside the app goes through PermissionCheckCoroutine, which is given the URL and
 * runs on the main thread.
 */
package app.draratix.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Dispatches to Main only while presenterRef still yields a presenter.
 */
suspend fun BrowserPresenterBridge.dispatchOpenOutsideApplication(url: String) =
    (presenterRef.get() as BrowserPresenter?)?.let {
        withContext(Dispatchers.Main) {
            PermissionCheckCoroutine(it, url)()
        }
    }

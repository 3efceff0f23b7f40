/*
 * Hands the permissions JSON and the request code to RequestPermissionsCoroutine, which runs on
 * the main thread.
 */
package app.draratix.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * requestCode passes through unchanged; nothing runs without a presenter.
 */
suspend fun BrowserPresenterBridge.dispatchPermissionRequest(permissionsJson: String, requestCode: Int) =
    (presenterRef.get() as BrowserPresenter?)?.let {
        withContext(Dispatchers.Main) {
            RequestPermissionsCoroutine(it, permissionsJson, requestCode)()
        }
    }

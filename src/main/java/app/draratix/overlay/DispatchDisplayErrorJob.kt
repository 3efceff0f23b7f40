/*
 * Shows the error through DisplayErrorCoroutine on the main thread. The message is passed through
 * unchanged.
 */
package app.draratix.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on Main; skipped, returning null, when no presenter is held.
 */
suspend fun BrowserPresenterBridge.dispatchDisplayError(message: String) =
    (presenterRef.get() as BrowserPresenter?)?.let {
        withContext(Dispatchers.Main) {
            DisplayErrorCoroutine(it, message)()
        }
    }

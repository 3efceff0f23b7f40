/*
 * Runs OpenShareSheetCoroutine with the data unchanged, after switching to the main thread.
 */
package app.draratix.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns null without opening anything when no presenter is held.
 */
suspend fun BrowserPresenterBridge.dispatchOpenShareSheet(data: String) =
    (presenterRef.get() as BrowserPresenter?)?.let {
        withContext(Dispatchers.Main) {
            OpenShareSheetCoroutine(it, data)()
        }
    }

/*
 * Builds UpdateBackNavigationCoroutine with the flag first and the presenter second, then invokes
 * it on the main thread.
 */
package app.draratix.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the back-navigation update on Main when a presenter exists.
 */
suspend fun BrowserPresenterBridge.dispatchSetBackButtonEnabled(enabled: Boolean) =
    (presenterRef.get() as BrowserPresenter?)?.let {
        withContext(Dispatchers.Main) {
            UpdateBackNavigationCoroutine(enabled, it)()
        }
    }

/*
 * Unlike the other dispatches, this one calls a presenter method directly instead of building a
 * coroutine object.
 */
package app.draratix.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Main dispatch matters because updateForwardNavigation writes isEnabled on a view.
 */
suspend fun BrowserPresenterBridge.dispatchSetForwardButtonEnabled(enabled: Boolean) =
    (presenterRef.get() as BrowserPresenter?)?.let {
        withContext(Dispatchers.Main) {
            it.updateForwardNavigation(enabled)
        }
    }

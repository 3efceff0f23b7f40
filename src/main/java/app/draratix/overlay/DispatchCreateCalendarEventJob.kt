/*
 * Runs CreateCalendarEventCoroutine for the held presenter on the main thread. The call returns
 * whatever that coroutine's invoke returns.
 */
package app.draratix.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Does nothing and returns null when presenterRef yields no presenter.
 */
suspend fun BrowserPresenterBridge.dispatchCreateCalendarEvent(data: String) =
    (presenterRef.get() as BrowserPresenter?)?.let {
        withContext(Dispatchers.Main) {
            CreateCalendarEventCoroutine(it, data)()
        }
    }

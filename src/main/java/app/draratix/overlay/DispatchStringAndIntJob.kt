package app.draratix.overlay

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * result passes through unchanged; nothing runs without a presenter.
 */
suspend fun BrowserPresenterBridge.dispatchStringAndInt(browserId: String, result: Int) =
    (presenterRef.get() as BrowserPresenter?)?.let {
        withContext(Dispatchers.Main) {
            RequestPermissionsCoroutine(it, browserId, result)()
        }
    }

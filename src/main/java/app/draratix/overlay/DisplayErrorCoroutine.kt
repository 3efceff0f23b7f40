/*
 * Logs the error, then finishes the activity, destroys the shared interface and clears view,
 * settings and context.
 */
package app.draratix.overlay

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.sdk.utility.DraraTixLog

internal class DisplayErrorCoroutine(
    private val presenter: BrowserPresenter,
    private val errorMessage: String
) {
    suspend operator fun invoke() {
        DraraTixLog.d("Dislay error occured while displaying the browser: $errorMessage")
        presenter.run {
            // Close the activity first
            (view as DraraTixBrowserActivity?)?.finish()

            sharedInterface.destroy()
            // Once view is cleared, later coroutines that go through view?. do nothing.
            view = null
            settings = null
            context = null
        }
    }
}

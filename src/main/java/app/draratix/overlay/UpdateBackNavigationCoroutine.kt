/*
 * Enables or disables the activity's back button and clears busy so back presses are forwarded
 * again.
 */
package app.draratix.overlay

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.sdk.utility.DraraTixLog

internal class UpdateBackNavigationCoroutine(
    private val enabled: Boolean,
    private val presenter: BrowserPresenter
) {
    suspend operator fun invoke() {
        DraraTixLog.d("Updating back navigation to ($enabled)")
        // busy is cleared even when view is null, in which case the button is left untouched.
        presenter.busy = false
        presenter.view?.apply {
            (this as DraraTixBrowserActivity).apply {
                // The !! throws NullPointerException if binding is null.
                binding!!.navigationBar.backButton.isEnabled = enabled
            }
        }
    }
}

/*
 * Clears the busy flag so lifecycle calls forward again, then enables or disables the forward
 * button if a view is attached.
 */
package app.draratix.overlay

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.sdk.utility.DraraTixLog

fun BrowserPresenter.updateForwardNavigation(enabled: Boolean) {
    DraraTixLog.d("Updating forward navigation to ($enabled)")
    busy = false
    (view as DraraTixBrowserActivity?)?.let { it.binding!!.navigationBar.forwardButton.isEnabled = enabled }
}

/*
 * Clears the busy flag so lifecycle calls forward again, then shows the title in the header, and
 * skips this when there is no view or binding.
 */
package app.draratix.overlay

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import com.draratix.android.sdk.utility.DraraTixLog

fun BrowserPresenter.updateTitle(title: String?) {
    DraraTixLog.d("Updating title to ($title)")
    busy = false
    (view as DraraTixBrowserActivity?)?.binding?.header?.title?.text = title
}

/*
 * Opens the URL through the browser activity's navigator and yields null when no view is attached.
 */
package app.draratix.overlay

import com.draratix.android.sdk.overlay.DraraTixBrowserActivity

suspend fun BrowserPresenter.navigateToUrl(url: String) =
    this.view?.let {
        (it as DraraTixBrowserActivity).navigator.openUrl(url)
    }

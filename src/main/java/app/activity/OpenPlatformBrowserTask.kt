/*
 * Opens the url through showPlatformBrowser, and only after that call returns clears the browser
 * request on connection events.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController

internal class OpenPlatformBrowserTask(private val controller: DraraTixBaseViewController, private val url: String) {

    suspend fun run() {
        controller.browserLauncher.showPlatformBrowser(url)
        controller.connectionEvents.clearBrowserRequest()
    }
}

/*
 * Forwards its url to the browser launcher's processUrl, where all handling of the url happens.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController

internal class ProcessUrlTask(private val controller: DraraTixBaseViewController, private val url: String) {

    suspend fun run() {
        controller.browserLauncher.processUrl(url)
    }
}

package app.activity

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import webview.WebViewContainer

/**
 *  Waits 1000ms, then calls stopLoading to cancel all running connections
 *  and destroys the webview.
 */
class DelayedWebViewDestroyJob(val host: WebViewContainer) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DraraTixLog.d("Delaying destroying webview for 1s")
        delay(1000)
        // Connections are stopped only after the one-second wait, right before the container is
        // destroyed.
        host.webView.stopLoading()
        host.destroy()
    }
}

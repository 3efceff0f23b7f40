/*
 * Forwards page messages with "mraid." put before the name, so "close" reaches the view model as
 * "mraid.close".
 */
package webview.bridge

import android.webkit.JavascriptInterface
import webview.WebViewViewModel

/** An MRAID ad's calls to its JS view model (window.mraidJSInterface). */
internal class MraidJsBridge(private val viewModel: WebViewViewModel) {
    @JavascriptInterface
    fun postMessage(name: String, body: String?) {
        viewModel.callJsMethod("mraid.$name", body)
    }
}

/*
 * Exposes one postMessage to page scripts and passes each name and body unchanged to the view
 * model's callJsMethod.
 */
package webview.bridge

import android.webkit.JavascriptInterface
import webview.WebViewViewModel

/** The offer page's messages to its JS view model (window.AndroidOfferViewerJavascriptInterface). */
internal class JavascriptOfferBridge(private val viewModel: WebViewViewModel) {
    @JavascriptInterface
    fun postMessage(name: String, body: String?) {
        viewModel.callJsMethod(name, body)
    }
}

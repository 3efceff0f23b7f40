/*
 * Registers two JavaScript bridge objects on the WebView of the presenter's view, each wrapping
 * the same presenter, under the names that page script uses to call native code. The view is cast
 * to WebViewContainer, so any other view type throws ClassCastException.
 */
package webview

import android.annotation.SuppressLint
import com.draratix.android.sdk.utility.DraraTixLog
import webview.bridge.JavascriptOfferBridge
import webview.bridge.MraidJsBridge

internal class AttachJsInterfacesTask(private val presenter: WebViewViewModel) {
    @SuppressLint("AddJavascriptInterface")
    fun attachJsInterfaces() {
        // Nothing is attached when the presenter has no view; pages loaded afterwards cannot reach
        // either bridge.
        presenter.view?.let {
            (it as WebViewContainer).run {
                DraraTixLog.d("Attaching JS Interfaces")
                presenter?.let { nonNullPresenter ->
                    webView.run {
                        addJavascriptInterface(
                            JavascriptOfferBridge(nonNullPresenter),
                            "AndroidOfferViewerJavascriptInterface"
                        )
                        addJavascriptInterface(MraidJsBridge(nonNullPresenter), "mraidJSInterface")
                    }
                }
            }
        }
    }
}

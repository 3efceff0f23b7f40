package webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * The part of WebViewContainer (webview/WebViewContainer.kt, left out with the SDK's screens)
 * that the SDK core names: a layout holding one web view, which preloading keeps ready. It goes
 * when that file compiles.
 */
@SuppressLint("ViewConstructor")
class WebViewContainer(
    context: Context,
    url: String? = null,
    val webView: WebView = WebViewFactory.createWebView(context)
) : FrameLayout(context), WebViewHost {

    init {
        addView(webView)
    }

    override fun evaluateScript(script: String) {
        webView.evaluateJavascript(script, null)
    }

    override fun bindViewModel(viewModelIdentifier: String, userAgent: String?) {
        if (!userAgent.isNullOrBlank()) {
            webView.settings.userAgentString = userAgent
        }
    }
}

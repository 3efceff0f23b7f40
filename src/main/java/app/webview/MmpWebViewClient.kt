/*
 * WebViewClient that keeps the default WebView behaviour: each override first calls super, and
 * shouldOverrideUrlLoading returns the base answer unchanged.
 */
package app.webview

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The debug messages below are built but not written anywhere.
 */
class MmpWebViewClient : WebViewClient() {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        "App Update MMP URL Started " + url
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        "App Update MMP URL Finished " + url
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        "App Update MMP URL Error " + error?.description
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        "App Update MMP URL ShouldOverrideUrlLoading " + request?.url
        // Returning the base result leaves URL handling to the WebView, which for the default
        // client loads the URL in place.
        return super.shouldOverrideUrlLoading(view, request)
    }

}

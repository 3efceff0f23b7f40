/*
 * Captures the first navigation of a popup WebView and hands its URL to the view model's url
 * filter as a window-open attempt instead of loading it.
 */
package webview

import android.webkit.WebView
import android.webkit.WebViewClient
import com.draratix.android.sdk.utility.DraraTixLog

internal class PopupWebViewClient(
    private val webView: WebView,
    private val parentClient: OfferWebChromeClient
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Swapping in a plain client stops interception of later navigations in this popup;
        // returning true keeps the popup from loading this URL.
        webView.webViewClient = WebViewClient()
        val viewModel = parentClient.client as WebViewViewModel
        DraraTixLog.d("onCreateWindow $url")
        viewModel.urlFilter.onWindowOpenAttempt(url)
        return true
    }
}

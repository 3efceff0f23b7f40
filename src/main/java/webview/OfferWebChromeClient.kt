/*
 * Forwards browser-chrome events from the offer WebView to the WebViewViewModel behind the client:
 * JS alert and confirm dialogs, permission requests, file choosers and new-window requests. Every
 * handler casts the client to WebViewViewModel, so another WebViewCallbacks implementation fails
 * with ClassCastException. A new window gets a fresh WebView whose PopupWebViewClient captures its
 * first URL instead of loading it.
 */
package webview

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class OfferWebChromeClient(internal val client: WebViewCallbacks) : WebChromeClient() {
    override fun getDefaultVideoPoster(): Bitmap? {
        // When the platform supplies no poster, a blank 10x10 bitmap is returned in its place.
        return super.getDefaultVideoPoster() ?: Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
    }

    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        // The new WebView goes back to the opener through the transport message; sending the
        // message lets WebView route the popup into it, and returning true reports that the window
        // was created.
        val newWebView = WebView(view.context)
        newWebView.webViewClient = PopupWebViewClient(newWebView, this)
        (resultMsg.obj as WebView.WebViewTransport).webView = newWebView
        resultMsg.sendToTarget()
        return true
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        (client as WebViewViewModel).handleJsDialog(true, url, message, result)
        // Returning true tells WebView the dialog is handled here, so the page stays blocked until
        // the view model's path confirms or cancels result.
        return true
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        (client as WebViewViewModel).handleJsDialog(false, url, message, result)
        return true
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        (client as WebViewViewModel).also {
            // Each request is stored under the current retryCount, and the same number is sent out
            // as its key; incrementing afterwards gives the next request a new key, e.g. the first
            // request gets 0 and the second 1.
            it.pendingPermissionRequests.put(it.retryCount, request)
            it.sharedInterface.onPermissionRequest(request, it.retryCount)
            it.retryCount++
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean = (client as WebViewViewModel).showFileChooser(webView, filePathCallback, fileChooserParams)
}

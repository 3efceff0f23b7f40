/*
 * The contract between a WebView's clients and its JS view model. Page, history, error, scroll and
 * size events go in as notify and handle calls. Boolean or string answers come back for decisions
 * such as focus, about:blank and whether the WebView crashed.
 */
package webview

import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import app.presentation.EventPublisher

/**
 * The JS view model behind a WebView: it hears what the page and the WebView do (page started,
 * history, errors, permission and file-chooser requests, JS dialogs) and answers questions about
 * the WebView (its configuration, focus, about:blank).
 */
interface SharedInterface : EventPublisher {
    fun notifyPageStarted(url: String)

    fun notifyLoadData()

    fun notifyPageFinished(url: String)

    fun getWebViewConfiguration(): String

    fun shouldLoadAboutBlank(): Boolean

    fun didWebViewCrash(): Boolean

    fun notifyHistoryChanged(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: ArrayList<String>
    )

    fun shouldTakeFocus(): Boolean

    /**
     * Shaped like WebChromeClient's JS dialog hooks: returning true takes the dialog over, and
     * jsResult must then be confirmed or cancelled.
     */
    fun onJavaScriptAlert(showCancel: Boolean, url: String, message: String, jsResult: JsResult): Boolean

    fun handleJsMessage(name: String, body: String?)

    fun onPermissionRequest(request: PermissionRequest, permissionId: Int)

    fun notifyReceivedError(description: String, errorCode: String, url: String)

    fun handleFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean

    fun notifyWebViewSizeChange(width: Float, height: Float)

    /**
     * Shaped like WebViewClient.shouldInterceptRequest, where a null response lets the WebView
     * load the resource itself.
     */
    fun interceptRequest(url: String, scheme: String?, isMainFrame: Boolean): WebResourceResponse?

    fun sendNativeObject(associatedObject: Any)
    fun getUserAgent(): String
    fun openUrl(url: String)
    fun handleUrl(url: String)
    fun isReady(): Boolean
    fun isJsPaused(): Boolean
    fun setCurrentUrl(currentUrl: String)
    fun onScrollChanged(x: Float, y: Float)
}

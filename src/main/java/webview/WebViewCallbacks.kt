/*
 * The web view's view model as one interface. It takes commands that change the page (URL, HTML,
 * scripts, navigation, JS pause and resume, JS interfaces) and the events the web view's clients
 * report. As a DownloadListener it also receives download starts, and several of its methods
 * return the answer a WebView client hook needs.
 */
package webview

import android.webkit.DownloadListener
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import app.core.NavigationDecision

/**
 * The view model of a web view: the JS view model's commands for the web view, and what the web
 * view's clients report.
 */
interface WebViewCallbacks : DownloadListener {
    fun getUserAgent(): String
    fun addJavascriptInterface()
    fun attachNativeObject(nativeObject: Any)
    fun openUrl(url: String)
    fun dispatchEvent(event: String)
    fun handleUrl(url: String)
    fun getConfigData(): String
    fun imageCaptured(url: String)
    fun navigateBack()
    fun navigateForward()
    fun pauseJSExecution()
    fun postUrl(url: String, postParams: String)
    fun removeJavascriptInterface()
    fun resumeJSExecution()
    fun runScript(script: String)
    fun setAdHtml(data: String)
    fun setCatalogFramePost(data: String)
    fun setUrl(url: String)
    fun isReady(): Boolean
    fun updateWebViewConfiguration(data: String)
    fun isJsPaused(): Boolean
    fun permissionResponse(data: String)
    /**
     * Returning true means the dialog is handled here and jsResult must be confirmed or cancelled,
     * as WebChromeClient requires.
     */
    fun handleJsDialog(cancel: Boolean, url: String, message: String, jsResult: JsResult): Boolean
    fun filterUrl(url: String, mimeType: String): NavigationDecision
    fun callJsMethod(methodName: String, jsonString: String?)
    fun handlePermissionRequest(request: PermissionRequest, permissionId: Int)
    fun onReceivedError(description: String, errorCode: String, url: String)
    fun handleFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean
    /**
     * Mirrors WebViewClient.onRenderProcessGone, where returning false lets the system end the app
     * process.
     */
    fun handleRenderCrash(): Boolean
    fun updateNavigationState(
        canGoBack: Boolean,
        canGoForward: Boolean,
        currentDistanceFromOrigin: Int,
        currentOfferUrl: String?,
        currentTitle: String?,
        currentUrl: String?,
        history: ArrayList<String>
    )
    fun setCurrentUrl(currentUrl: String)
    fun refreshView()
    fun onScrollChanged(x: Float, y: Float)
    /**
     * A null response leaves loading to the WebView, as in WebViewClient.shouldInterceptRequest.
     */
    fun shouldInterceptRequest(url: String, method: String?, supportsFirstPartyStorage: Boolean): WebResourceResponse?
}

/*
 * Connects a hosted WebView with a shared native interface. Most callbacks are passed straight on
 * to the shared interface, the URL filter or the lifecycle handler. Work that changes the view is
 * launched as coroutines on the supplied scope, and those coroutines read the host from
 * presenterDelegate when they run, so a null host turns the step into a no-op. Construction
 * registers this instance with the shared interface and applies the configuration JSON that
 * interface returns. permissionResponse answers pending permission requests by id, and
 * fileCallback holds the single outstanding file chooser callback.
 */
package webview

import android.net.Uri
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.core.NavigationDecision
import app.core.NavigationRedirected
import app.core.UrlFilter
import app.presentation.EventPublisher
import app.jsengine.JsEngine
import com.draratix.android.sdk.utility.DraraTixLog
import app.lifecycle.LifecycleHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

abstract class WebViewViewModel(
    presenterDelegate: WebViewHost?,
    viewModelIdentifier: String,
    jsEngine: JsEngine,
    scope: CoroutineScope,
    eventPublisher: EventPublisher,
    urlFilter: UrlFilter,
    lifecycleHandler: LifecycleHandler,
    sharedInterface: SharedInterface,
) : WebViewCallbacks,
    UrlFilter by urlFilter,
    LifecycleHandler by lifecycleHandler,
    CoroutineScope by scope,
    Feature,
    SharedInterface by sharedInterface {

    /**
     * Host that view-changing calls act on; every use goes through a safe call, so the work is
     * skipped while no host is attached.
     */
    var presenterDelegate: WebViewHost? = presenterDelegate
    /**
     * Alias for presenterDelegate: reading or writing either one touches the same field.
     */
    var view: WebViewHost?
        get() = presenterDelegate
        set(value) { presenterDelegate = value }
    /**
     * Kept so that coroutineContext can return the supplied scope's context, which is where every
     * launch in this class runs.
     */
    private val scope: CoroutineScope
    internal val urlFilter: UrlFilter
    internal val sharedInterface: SharedInterface
    internal val lifecycleHandler: LifecycleHandler
    /**
     * Callback of the file chooser currently awaiting a result; showFileChooser answers the
     * previous one with null before replacing it.
     */
    internal var fileCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Pending permission requests keyed by permission id; permissionResponse removes an entry
     * before answering it, so a second response for the same id finds nothing and does nothing.
     */
    internal val pendingPermissionRequests: MutableMap<Int, PermissionRequest>

    /**
     * presenterDelegate is initialized above this block, so configuration from getConfigData can
     * reach a host passed at construction; with a null host the parsed settings are dropped.
     * attachNativeObject hands this instance to the shared interface before the configuration is
     * requested.
     */
    init {
        this.scope = scope
        this.urlFilter = urlFilter
        this.sharedInterface = sharedInterface
        this.lifecycleHandler = lifecycleHandler
        this.attachNativeObject(this)
        this.updateWebViewConfiguration(getConfigData())
        this.pendingPermissionRequests = mutableMapOf()
    }

    /**
     * Explicit override of the delegated CoroutineScope member, returning the supplied scope's
     * context so that launch calls here run in that scope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    abstract override fun destroy()

    override fun getUserAgent(): String {
        return sharedInterface.getUserAgent()
    }

    override fun addJavascriptInterface() {
        // The interfaces are attached in a launched coroutine, so the work finishes after this
        // call returns and any failure does not reach the caller.
        launch { AttachJsInterfacesTask(this@WebViewViewModel).attachJsInterfaces() }
    }

    override fun attachNativeObject(nativeObject: Any) {
        sharedInterface.sendNativeObject(nativeObject)
    }

    override fun openUrl(url: String) {
        sharedInterface.openUrl(url)
    }

    override fun dispatchEvent(event: String) {
        lifecycleHandler.dispatchEvent(event)
    }

    override fun handleUrl(url: String) {
        sharedInterface.handleUrl(url)
    }

    override fun getConfigData(): String {
        return sharedInterface.getWebViewConfiguration()
    }

    override fun imageCaptured(url: String) {
        // Like the navigation, pause, resume, post and script calls below, this wraps one action
        // object in a launch and returns at once without a result.
        launch { ImageCaptureCallback(this@WebViewViewModel, url)() }
    }

    override fun navigateBack() {
        launch { GoBackAction(this@WebViewViewModel)() }
    }

    override fun navigateForward() {
        launch { GoForwardAction(this@WebViewViewModel)() }
    }

    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long,
    ) {
        DraraTixLog.d("onDownloadStart $url with type $mimetype")

        // The filter sees both URL and MIME type, so a download can be judged by content type as
        // well as by address.
        val action = filterUrl(url, mimetype)

        // Only a NavigationRedirected decision acts here: its target URL is loaded in the host
        // with a null agent, and any other decision leaves the download alone.
        if (action is NavigationRedirected) {
            presenterDelegate?.loadUrlWithAgent(action.url, null)
        }
    }

    override fun pauseJSExecution() {
        launch { PauseViewAction(this@WebViewViewModel)() }
    }

    override fun postUrl(url: String, postParams: String) {
        launch { PostUrlAction(this@WebViewViewModel, url, postParams)() }
    }

    override fun removeJavascriptInterface() {
        launch { RemoveJsInterfacesAction(this@WebViewViewModel)() }
    }

    override fun resumeJSExecution() {
        launch { ResumeViewAction(this@WebViewViewModel)() }
    }

    override fun runScript(script: String) {
        launch { EvaluateScriptAction(this@WebViewViewModel, script)() }
    }

    /**
     * data is a JSON object whose data, baseUrl, mimeType and encoding fields feed
     * loadDataWithBaseURL; optString turns a missing field into an empty string, and malformed
     * JSON throws inside the coroutine, not to the caller.
     */
    override fun setAdHtml(data: String) {
        launch {
            val jsonObject = JSONObject(data)
            // Shadows the data parameter with the HTML string taken from the JSON.
            val data = jsonObject.optString("data")
            val baseUrl = jsonObject.optString("baseUrl")
            val mimeType = jsonObject.optString("mimeType")
            val encoding = jsonObject.optString("encoding")
            presenterDelegate?.let { view ->
                DraraTixLog.d("loadData $data")
                view.webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null)
            }
            // Runs whether or not a host exists, telling the shared interface that data was
            // loaded.
            refreshView()
        }
    }

    override fun setCatalogFramePost(data: String) {
        launch {
            val jsonObject = JSONObject(data)
            val url = jsonObject.optString("url", "")
            // params is posted as the UTF-8 bytes of its string; url and params default to empty
            // strings when absent.
            val postData = jsonObject.optString("params", "").toByteArray()
            val query = jsonObject.optString("query", "")
            presenterDelegate?.let { view ->
                view.webView.postUrl(url, postData)
            }
        }
    }

    override fun setUrl(url: String) {
        launch {
            presenterDelegate?.loadUrl(url)
        }
    }

    override fun isReady(): Boolean {
        return sharedInterface.isReady()
    }

    override fun updateWebViewConfiguration(data: String) {
        // Every key is required: getBoolean or getString throws on a missing or mistyped value,
        // the catch logs it, and config becomes null so nothing is applied.
        val config = try {
            val configJson = JSONObject(data)
            // The colour passed on is the alpha string followed by the backgroundColor string, so
            // alpha "FF" with backgroundColor "112233" gives "FF112233".
            WebViewConfigUpdate(
                configJson.getBoolean("isWebViewScrollable"),
                configJson.getBoolean("isWebViewScrollBounceEnabled"),
                configJson.getBoolean("allowsPinchGesture"),
                configJson.getBoolean("allowsLinkPreview"),
                configJson.getBoolean("javaScriptEnabled"),
                configJson.getBoolean("domStorageEnabled"),
                configJson.getBoolean("loadWithOverviewMode"),
                configJson.getBoolean("useWideViewPort"),
                configJson.getBoolean("displayZoomControls"),
                configJson.getBoolean("builtInZoomControls"),
                configJson.getBoolean("supportsMultipleWindows"),
                configJson.getString("alpha") + configJson.getString("backgroundColor"),
                configJson.getString("customUserAgent"),
                configJson.getBoolean("playbackRequiresUserAction")
            )
        } catch (ex: Exception) {
            DraraTixLog.e("Exception parsing config ${ex.localizedMessage}")
            null
        }

        if (config != null) {
            // The fields are copied one-to-one into a WebViewConfiguration on the host, and
            // applySettings runs only after that assignment, so it applies the new values.
            presenterDelegate?.let { delegate ->
                delegate.webSettings = WebViewConfiguration(
                    config.scrollable,
                    config.bounceEnable,
                    config.allowPinchGesture,
                    config.linkPreview,
                    config.javascriptEnabled,
                    config.domStorageEnabled,
                    config.loadWithOverviewMode,
                    config.useWideViewPort,
                    config.displayZoomControls,
                    config.builtInZoomControls,
                    config.supportMultiWindow,
                    config.backgroundColor,
                    config.customUserAgent,
                    config.playbackRequiresUserAction
                )
                delegate.applySettings()
            }
        } else {
            DraraTixLog.d("Error parsing webview configuration update event")
        }
    }

    override fun isJsPaused(): Boolean = sharedInterface.isJsPaused()

    override fun permissionResponse(data: String) {
        // Expects an object with permissionId and a permissions array of {permission, granted};
        // parse errors reach the caller because only the grant and deny step is inside try.
        val jsonObject = JSONObject(data)
        val permissionRequestId = jsonObject.getInt("permissionId")
        val permissionsArray = jsonObject.getJSONArray("permissions")

        val acceptedPermissions = hashMapOf<String, Boolean>()
        for (i in 0 until permissionsArray.length()) {
            val jsonPermissionElement = permissionsArray.getJSONObject(i)
            // A permission named twice keeps the granted value of its last occurrence, since later
            // entries overwrite the map.
            acceptedPermissions[jsonPermissionElement.getString("permission")] = jsonPermissionElement.getBoolean("granted")
        }

        // Removed before answering, so the request leaves the pending map even if grant or deny
        // throws; an unknown id yields null and the safe calls below do nothing.
        val permissionRequest = pendingPermissionRequests.remove(permissionRequestId)

        try {
            val mappedPermissions = acceptedPermissions
                .filterValues { it }

            // Any granted names are granted exactly; if none are, for example all false or an
            // empty array, the whole request is denied.
            if (mappedPermissions.keys.isNotEmpty()) {
                permissionRequest?.grant(mappedPermissions.keys.toTypedArray())
            } else {
                permissionRequest?.deny()
            }
        } catch (ex: Exception) {
            DraraTixLog.e("Exception while adjusting permissions: ${ex.localizedMessage}")
        } catch (ex: Error) {
            DraraTixLog.e("Error while adjusting permissions: ${ex.localizedMessage}")
        }
    }

    override fun handleJsDialog(
        cancel: Boolean,
        url: String,
        message: String,
        jsResult: JsResult
    ): Boolean {
        // A true result from the shared interface passes the dialog to the host, which answers
        // jsResult; otherwise the result is settled here with cancel() when cancel is true and
        // confirm() when it is false.
        if (sharedInterface.onJavaScriptAlert(
                cancel,
                url,
                message,
                jsResult
            )
        ) {
            presenterDelegate?.showJsDialog(cancel, message, jsResult)
        } else if (cancel) {
            jsResult.cancel()
        } else {
            jsResult.confirm()
        }
        // Returns true on every path, reporting the dialog as handled.
        return true
    }

    override fun filterUrl(url: String, mimeType: String): NavigationDecision {
        // onDownloadStart depends on this decision to detect redirects.
        return urlFilter.shouldRedirectUrl(url, mimeType)
    }

    override fun callJsMethod(methodName: String, jsonString: String?) {
        sharedInterface.handleJsMessage(methodName, jsonString)
    }

    override fun handlePermissionRequest(request: PermissionRequest, permissionId: Int) {
        sharedInterface.onPermissionRequest(request, permissionId)
    }

    override fun onReceivedError(description: String, errorCode: String, url: String) {
        sharedInterface.notifyReceivedError(description, errorCode, url)
    }

    override fun handleFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        return sharedInterface.handleFileChooser(fileChooserParams)
    }

    /**
     * Child views are removed from a non-null host whatever didWebViewCrash returns; a new WebView
     * is built, configured and wired only when it returns true, and that value is also the result.
     */
    override fun handleRenderCrash(): Boolean {
        DraraTixLog.e("onRenderProcessGone - The webview has reported a crash")

        val success = sharedInterface.didWebViewCrash()

        (presenterDelegate as WebViewContainer?)?.let { view ->
            DraraTixLog.d("Removing webview {${view.webView.hashCode()}")
            view.removeAllViews()
            if (success) {
                // The replacement starts with none of the old settings or listeners, so
                // applySettings runs and the presenter's clients and download listener are set
                // again before attachWebView adds it; without a presenter it is attached with no
                // clients.
                view.webView = WebViewFactory.createWebView(view.context)
                view.applySettings()
                view.presenter?.let { presenter ->
                    view.webView.webViewClient = OfferWebViewClient(presenter)
                    view.webView.webChromeClient = OfferWebChromeClient(presenter)
                    view.webView.setDownloadListener(presenter)
                }
                view.attachWebView(view.webView)
            }
        }

        return success
    }

    override fun updateNavigationState(
        canGoBack: Boolean,
        canGoForward: Boolean,
        currentDistanceFromOrigin: Int,
        currentOfferUrl: String?,
        currentTitle: String?,
        currentUrl: String?,
        history: ArrayList<String>
    ) {
        // All navigation details go to the shared interface unchanged, including the history list
        // instance.
        sharedInterface.notifyHistoryChanged(
            canGoBack,
            canGoForward,
            currentDistanceFromOrigin,
            currentOfferUrl,
            currentTitle,
            currentUrl,
            history
        )
    }

    override fun setCurrentUrl(currentUrl: String) {
        sharedInterface.setCurrentUrl(currentUrl)
    }

    override fun refreshView() {
        sharedInterface.notifyLoadData()
    }

    var retryCount = 0

    fun showFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: WebChromeClient.FileChooserParams,
    ): Boolean {
        DraraTixLog.d("onShowFileChooser")

        // Make sure to respond for reuse
        fileCallback?.onReceiveValue(null)
        fileCallback = filePathCallback

        // The shared interface's return value, not the stored callback, tells the WebView whether
        // a chooser is being shown.
        return sharedInterface.handleFileChooser(fileChooserParams)
    }

    override fun onScrollChanged(x: Float, y: Float) {
        sharedInterface.onScrollChanged(x, y)
    }

    override fun shouldInterceptRequest(
        url: String,
        method: String?,
        supportsFirstPartyStorage: Boolean
    ): WebResourceResponse? {
        // The shared interface's response is returned unchanged, null included.
        return sharedInterface.interceptRequest(
            url,
            method,
            supportsFirstPartyStorage
        )
    }
}

package webview

import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import app.presentation.EventPublisher
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Dispatches WebView events to the [EventPublisher]
 */
internal abstract class WebViewEventDispatcher(
    private val eventPublisher: EventPublisher
) : SharedInterface {

    /**
     * Get the event identifier
     */
    override fun getIdentifier(): String {
        return eventPublisher.getIdentifier()
    }

    /**
     * Pass a native object to the [EventPublisher]
     */
    override fun sendNativeObject(associatedObject: Any) {
        eventPublisher.setNativeObject(associatedObject)
    }

    /**
     * Notify the [EventPublisher] that the WebView started a Url for loading
     */
    override fun notifyPageStarted(url: String) {
        eventPublisher.publishEvent("onPageStarted", mapOf("url" to url))
    }

    /**
     * Notify the [EventPublisher] that data is being loaded
     */
    override fun notifyLoadData() {
        // Carries no payload, so a null map is sent.
        eventPublisher.publishEvent("onLoadData", null)
    }

    /**
     * Notify the [EventPublisher] that a page has finished loading
     */
    override fun notifyPageFinished(url: String) {
        eventPublisher.publishEvent("onPageFinished", mapOf("url" to url))
    }

    /**
     * Get the WebView configuration settings
     */
    override fun getWebViewConfiguration(): String {
        // The unchecked cast throws if the reply is null or not a String, unlike the Boolean
        // queries that default to false.
        return eventPublisher.publishEvent("getWebViewConfigurationString", null) as String
    }

    /**
     * Retrieve whether about:blank should be loaded from the [EventPublisher]
     */
    override fun shouldLoadAboutBlank(): Boolean {
        // A null or non-Boolean reply counts as false.
        return (eventPublisher.publishEvent("shouldLoadAboutBlank", null) as? Boolean) ?: false
    }

    /**
     * Notify the [EventPublisher] that the WebView has crashed and return its response
     */
    override fun didWebViewCrash(): Boolean {
        // This is parsed from the reply's text, so only a case-insensitive "true" gives true. A
        // null reply becomes "null" and reads as false.
        return eventPublisher.publishEvent("onWebViewCrash", null).toString().toBoolean()
    }

    /**
     *  Notify the [EventPublisher] that history has changed, and what the new values are
     */
    override fun notifyHistoryChanged(
        canNavigateBack: Boolean,
        canNavigateForward: Boolean,
        currentIndex: Int,
        currentUrl: String?,
        currentHost: String?,
        currentTitle: String?,
        history: ArrayList<String>
    ) {
        // The history list is sent as an array, while a null url, host or title is passed through
        // as null.
        eventPublisher.publishEvent(
            "onHistoryChanged",
            mapOf(
                "canNavigateBack" to canNavigateBack,
                "canNavigateForward" to canNavigateForward,
                "currentIndex" to currentIndex,
                "currentUrl" to currentUrl,
                "currentHost" to currentHost,
                "currentTitle" to currentTitle,
                "history" to history.toTypedArray()
            )
        )
    }

    /**
     * Forward a value to the [EventPublisher]
     */
    override fun publishValue(value: String) {
        eventPublisher.publishValue(value)
    }

    /**
     *  Retrieve whether to take focus from the [EventPublisher]
     */
    override fun shouldTakeFocus(): Boolean {
        return (eventPublisher.publishEvent("shouldTakeFocus", null) as? Boolean) ?: false
    }

    /**
     * Notify the [EventPublisher] that a Javascript Alert has occurred
     */
    override fun onJavaScriptAlert(
        showCancel: Boolean,
        url: String,
        message: String,
        jsResult: JsResult
    ): Boolean {
        // The reply must be a Boolean, and null or any other type throws. The jsResult is not
        // forwarded to the publisher.
        return eventPublisher.publishEvent(
            "javaScriptAlertAttempt", mapOf(
                "url" to url,
                "message" to message,
                "showCancel" to showCancel
            )
        ) as Boolean
    }

    /**
     * Notify the [EventPublisher] that there has been a JavaScript message received from the Html side
     */
    override fun handleJsMessage(name: String, body: String?) {
        DraraTixLog.d("onJSMessage($name, $body")
        eventPublisher.publishEvent(
            "onJSMessage", mapOf(
                "name" to name,
                "body" to body
            )
        )
    }

    /**
     * Notify the [EventPublisher] that a permission has been requested
     */
    override fun onPermissionRequest(request: PermissionRequest, permissionId: Int) {
        eventPublisher.publishEvent(
            "permissionRequest",
            mapOf("permissions" to request.resources, "permissionId" to permissionId)
        )
    }

    /**
     * Notify the [EventPublisher] that a received error has occurred
     */
    override fun notifyReceivedError(description: String, errorCode: String, url: String) {
        eventPublisher.publishEvent(
            "onReceivedError",
            mapOf("errorMessage" to description, "errorCode" to errorCode, "url" to url)
        )
    }

    /**
     * Notify the [EventPublisher] that a file chooser has been requested
     */
    override fun handleFileChooser(fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        // As with alerts, a null or non-Boolean reply throws ClassCastException.
        return eventPublisher.publishEvent(
            "openFileChooser",
            mapOf("acceptTypes" to fileChooserParams.acceptTypes)
        ) as Boolean
    }

    /**
     * Notify the [EventPublisher] that the WebView size has changed
     */
    override fun notifyWebViewSizeChange(width: Float, height: Float) {
        eventPublisher.publishEvent("webViewSizeChange", mapOf("height" to height, "width" to width))
    }

    /**
     * Notify the [EventPublisher] of a request the WebView may intercept
     */
    override fun interceptRequest(
        url: String, scheme: String?, isMainFrame: Boolean
    ): WebResourceResponse? {
        // The publisher's reply to this event is discarded.
        eventPublisher.publishEvent(
            "shouldInterceptRequest", mapOf(
                "url" to url,
                "isMainFrame" to isMainFrame,
                "scheme" to scheme
            )
        )
        // This is always null, so the WebView loads every request itself whatever the event
        // returned.
        return null
    }

    /**
     * Release the dispatcher's resources.
     */
    abstract override fun destroy()
}

/*
 * The contract for a WebView wrapper the SDK drives. Callers read its page state, swap the wrapped
 * WebView and its settings, set the user agent, run scripts and show JS dialogs. They also step it
 * through resume, pause and destroy.
 */
package webview

import android.app.Activity
import android.webkit.JsResult
import android.webkit.WebView

/** A web view the SDK drives: scripts run in it and it is bound to a JS view model. */
interface WebViewHost {
    fun evaluateScript(script: String)

    fun bindViewModel(viewModelIdentifier: String, userAgent: String?)

    var containingActivity: Activity?
    val currentUrl: String?
    val progress: Int
    var webView: WebView
    var webSettings: WebViewConfiguration?

    fun loadUrlWithAgent(url: String, userAgent: String?)
    fun setUserAgent(userAgent: String)
    fun applySettings()
    fun setTouchScrollEnabled(isEnabled: Boolean)
    fun showJsDialog(showCancelButton: Boolean, message: String, jsResult: JsResult)
    fun resume()
    fun pause()
    fun destroy()
    fun removeJsInterfaces()
}

/** Loads [url] with the current user agent. */
fun WebViewHost.loadUrl(url: String) = loadUrlWithAgent(url, null)

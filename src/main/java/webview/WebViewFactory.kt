/*
 * Supplies a WebViewContainer for a view model. If the PreloadController holds one under that
 * identifier, it is returned and the controller is asked to remove it. Otherwise a new container
 * is built for the base URL. The companion builds plain WebViews with a fixed view id,
 * compatibility mixed-content mode and third-party cookies accepted.
 */
package webview

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import preload.PreloadController

/**
 * Factory for obtaining WebViews.
 */
internal class WebViewFactory(
    private val appContext: Context,
    private val preloadController: PreloadController
) {
    /**
     * Returns the web view from a prior preload if one exists, otherwise creates a new instance
     */
    fun getPreloadedWebView(viewModelIdentifier: String, baseUrl: String?): WebViewContainer {
        DraraTixLog.d("getPreloadedWebView for $viewModelIdentifier")
        val preloadedWebView: WebViewContainer?
        if (preloadController.preloadedWebViews.containsKey(viewModelIdentifier)) {
            DraraTixLog.d("Preloaded WebView found for $viewModelIdentifier")
            preloadedWebView = preloadController.preloadedWebViews[viewModelIdentifier]
            // The container is read into the local before this call, so the removal cannot lose
            // it.
            preloadController.removeInstance(viewModelIdentifier)
        } else {
            preloadedWebView = null
        }
        // A new container is also built when the lookup for a present key yields null.
        return preloadedWebView ?: WebViewContainer(appContext, url = baseUrl)
    }

    companion object {
        fun createWebView(context: Context): WebView {
            return WebView(context).apply {
                id = R.id.webview
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                CookieManager.getInstance().run {
                    // this@apply is the new WebView; inside run, a plain this would be the
                    // CookieManager.
                    setAcceptThirdPartyCookies(this@apply, true)
                }
            }
        }
    }
}

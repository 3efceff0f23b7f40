package webview

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog
import preload.PreloadController
import preload.PreloadController2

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
        // The cast requires a PreloadController2, and any other controller type throws
        // ClassCastException.
        val controller = preloadController as PreloadController2
        DraraTixLog.d("getPreloadedWebView for $viewModelIdentifier")
        val preloadedWebView: WebViewContainer?
        if (controller.preloadedWebViews.containsKey(viewModelIdentifier)) {
            DraraTixLog.d("Preloaded WebView found for $viewModelIdentifier")
            preloadedWebView = controller.preloadedWebViews[viewModelIdentifier]
            controller.removeInstance(viewModelIdentifier)
        } else {
            preloadedWebView = null
        }
        // A new container built from baseUrl is returned when nothing was preloaded or the stored
        // entry is null.
        return preloadedWebView ?: WebViewContainer(appContext, baseUrl)
    }
}

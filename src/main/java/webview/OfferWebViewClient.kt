/*
 * Routes page-load, error, render-crash, request-interception and navigation events from the
 * WebView to the WebViewViewModel behind the client. After each page start and finish it also
 * pushes a snapshot of the back/forward history. Navigation decisions come from the view model's
 * urlFilter, whose result decides whether WebView loads the URL itself or the load is cancelled
 * and possibly replaced. Each callback casts the client to WebViewViewModel.
 */
package webview

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import app.core.NavigationAllowed
import app.core.NavigationBlocked
import app.core.NavigationRedirected
import app.core.OpenExternally
import com.draratix.android.sdk.utility.DraraTixLog
import java.net.MalformedURLException
import java.net.URL

internal class OfferWebViewClient(private val client: WebViewCallbacks) : WebViewClient() {

    /**
     * Builds the full back/forward URL list in index order and sends it with the navigation flags,
     * current index, current URL, host and title, so listeners can rebuild the history state.
     */
    private fun reportHistory(view: WebView) {
        val list = view.copyBackForwardList()
        val links = ArrayList<String>()
        for (i in 0 until list.size) {
            links.add(list.getItemAtIndex(i).url)
        }

        val host = try {
            // A URL that java.net.URL cannot parse is reported as host unchanged; for example
            // "about:blank" has no protocol handler there, so the whole string is sent.
            URL(view.url).host
        } catch (exception: MalformedURLException) {
            view.url
        }

        (client as WebViewViewModel).sharedInterface.notifyHistoryChanged(
            view.canGoBack(),
            view.canGoForward(),
            list.currentIndex,
            list.currentItem?.url,
            host,
            view.title,
            links
        )
    }

    override fun onPageFinished(view: WebView, url: String) {
        (client as WebViewViewModel).sharedInterface.notifyPageFinished(url)
        // History goes out on both start and finish, so listeners get two updates per page load.
        reportHistory(view)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        (client as WebViewViewModel).sharedInterface.notifyPageStarted(url)
        reportHistory(view)
    }

    /**
     * Older error callback; it and the request-based overload below both convert the numeric code
     * to a string and call the same view model method.
     */
    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        (client as WebViewViewModel).onReceivedError(
            description = description,
            errorCode = errorCode.toString(),
            url = failingUrl
        )
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?
    ): Boolean {
        DraraTixLog.d("onRenderProcessGone for ${view?.hashCode()}")
        (client as WebViewViewModel).handleRenderCrash()
        // Returning true tells WebView the crash was handled, so the app process is not killed
        // along with the renderer.
        return true
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // Only the URL string, scheme and main-frame flag reach the view model; a null result lets
        // WebView load the resource normally.
        return (client as WebViewViewModel).shouldInterceptRequest(
            request.url.toString(),
            request.url.scheme,
            request.isForMainFrame
        )
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return (client as WebViewViewModel).let { client ->
            when (val filterResult =
                client.urlFilter.onUrlNavigationAttempt(request.isForMainFrame, request.url.toString())) {
                NavigationBlocked -> true
                OpenExternally -> true
                NavigationAllowed -> false
                is NavigationRedirected -> {
                    // If the view model has no view, the replacement URL is not loaded, but true
                    // is still returned and the original load stays cancelled.
                    client.view?.loadUrlWithAgent(filterResult.url, null)
                    // request is handled by redirecting to a different adress
                    true
                }
            }
        }
    }

    /**
     * The reported URL is the page's current URL, not request.url, so a failing subresource is
     * reported under the page that loaded it.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        (client as WebViewViewModel).onReceivedError(
            description = error.description.toString(),
            errorCode = error.errorCode.toString(),
            url = view.url.toString()
        )
    }
}

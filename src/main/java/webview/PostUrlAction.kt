/*
 * POSTs url in the host's web view with postData as UTF-8 bytes, or does nothing without a web
 * view.
 */
package webview

internal class PostUrlAction(
    private val host: WebViewViewModel,
    private val url: String,
    private val postData: String
) {
    operator fun invoke() {
        host.view?.webView?.postUrl(url, postData.toByteArray())
    }
}

/*
 * Moves the host's web view forward in history, or does nothing when either view is null.
 */
package webview

internal class GoForwardAction(private val host: WebViewViewModel) {

    operator fun invoke() {
        host.view?.webView?.goForward()
    }
}

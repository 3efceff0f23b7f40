package webview

internal class LoadUrlAction(
    private val host: WebViewViewModel,
    private val url: String
) {

    /**
     * Does nothing when no view is attached to the host.
     */
    operator fun invoke() {
        host.view?.evaluateScript(url)
    }
}

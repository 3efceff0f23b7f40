package webview

internal class StopLoadingAction(private val host: WebViewViewModel) {

    /**
     * Does nothing when no view is attached to the host.
     */
    operator fun invoke() {
        host.view?.removeJsInterfaces()
    }
}

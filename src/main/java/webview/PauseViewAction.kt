/*
 * A callable that pauses whatever view the host holds at call time.
 */
package webview

internal class PauseViewAction(private val host: WebViewViewModel) {

    /**
     * Does nothing when no view is attached to the host.
     */
    operator fun invoke() {
        host.view?.pause()
    }
}

/*
 * A callable that strips the JavaScript interfaces from whatever view the host holds at call time.
 */
package webview

internal class RemoveJsInterfacesAction(private val host: WebViewViewModel) {

    /**
     * Does nothing when no view is attached to the host.
     */
    operator fun invoke() {
        host.view?.removeJsInterfaces()
    }
}

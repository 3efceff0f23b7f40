/*
 * Binds a script to its host; invoking the action runs the script in the host's current view.
 */
package webview

internal class EvaluateScriptAction(
    private val host: WebViewViewModel,
    private val script: String
) {

    /**
     * Does nothing when no view is attached to the host.
     */
    operator fun invoke() {
        host.view?.evaluateScript(script)
    }
}

package webview

/** A web view the SDK drives: scripts run in it and it is bound to a JS view model. */
interface WebViewHost {
    fun evaluateScript(script: String)

    fun bindViewModel(viewModelIdentifier: String, userAgent: String?)
}

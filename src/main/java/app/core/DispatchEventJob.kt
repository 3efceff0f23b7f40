package app.core

import webview.WebViewContainer
import webview.WebViewHost

class DispatchEventJob(private val engine: WebViewHost, private val eventName: String,
                       private val detail: String) {

    /**
     * eventName and detail are placed inside single-quoted script literals exactly as given.
     */
    suspend fun run() {
        (engine as WebViewContainer).evaluateScript("window.dispatchEvent(new CustomEvent('$eventName', { detail: '$detail' }));")
    }
}

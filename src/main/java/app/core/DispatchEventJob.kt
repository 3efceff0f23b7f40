package app.core

import org.json.JSONObject
import webview.WebViewContainer
import webview.WebViewHost

class DispatchEventJob(private val engine: WebViewHost, private val eventName: String,
                       private val detail: String) {

    /**
     * eventName and detail are quoted as script string literals, so quotes and backslashes in
     * them stay text.
     */
    suspend fun run() {
        (engine as WebViewContainer).evaluateScript("window.dispatchEvent(new CustomEvent(${JSONObject.quote(eventName)}, { detail: ${JSONObject.quote(detail)} }));")
    }
}

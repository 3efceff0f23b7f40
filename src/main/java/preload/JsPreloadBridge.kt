package preload

import app.jsengine.JsEngine
import app.jsengine.JsEngineBridge

class JsPreloadBridge(private val jsEngine: JsEngine): PreloadListener {

    override fun postToListener(obj: Any) {
        (jsEngine as JsEngineBridge).addJavascriptInterface("HYPRCacheListener", obj)
    }

    /**
     * Backslashes must be escaped before quotes, or the backslashes added for quotes would be
     * doubled: a'b becomes a\'b.
     */
    override fun notifyInstanceRemoved(viewModelIdentifier: String) {
        // Escape the identifier so it cannot break out of the JS string literal
        val escapedIdentifier = viewModelIdentifier.replace("\\", "\\\\").replace("'", "\\'")
        (jsEngine as JsEngineBridge).evaluate("HYPRPreloadController.nativePreloadDidRemove('$escapedIdentifier')")
    }
}

/*
 * Acts as the console object for scripts: construction registers it with the JS engine under the
 * name console, and each script call is forwarded to the log level matching its method name, all
 * under one shared tag.
 */
package app.core

import app.jsengine.JsEngine
import app.jsengine.JsEngineBridge
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog

class ConsoleLogger(jsEngine: JsEngine) : ConsoleBridge {

    init {
        (jsEngine as JsEngineBridge).addJavascriptInterface("console", this)
    }

    @RetainMethodSignature
    override fun debug(message: String) {
        // Debug alone uses longDebugLog instead of the plain d call.
        DraraTixLog.longDebugLog("DraraTixCore", message)
    }

    @RetainMethodSignature
    override fun error(message: String) {
        DraraTixLog.e("DraraTixCore", message)
    }

    @RetainMethodSignature
    override fun log(message: String) {
        DraraTixLog.i("DraraTixCore", message)
    }

    @RetainMethodSignature
    override fun messages(): String {
        // Returns the messages DraraTixLog has accumulated.
        return DraraTixLog.loggedMessages
    }

    @RetainMethodSignature
    override fun warn(message: String) {
        DraraTixLog.w("DraraTixCore", message)
    }
}

/*
 * Writes each reported error as a single error-level log line.
 */
package device

import app.core.HYPRErrorType
import app.jsengine.JsEngine
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Reports the SDK's errors, with a severity, to the log.
 */
class ErrorCaptureController(private val jsEngine: JsEngine) {
    fun reportError(type: HYPRErrorType, message: String, severity: Int) {
        // For example, type X with severity 2 and message m logs as "X (2): m".
        DraraTixLog.e("$type ($severity): $message")
    }
}

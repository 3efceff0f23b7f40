/*
 * Lets Kotlin code suspend until a script reports back. evaluateAsync stores the continuation
 * under a random id and runs a JS call carrying that id; JS later calls resume or resumeWithError
 * with the same id to wake the caller.
 */
package app.draratix

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.utility.DraraTixLog
import app.jsengine.JsEngine
import app.jsengine.JsEngineBridge
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume

class ContinuationController(private val jsEngine: JsEngine) {

    // Continuations waiting for JS to report back, keyed by callback id
    private val pendingContinuations = ConcurrentHashMap<String, CancellableContinuation<Any?>>()

    /**
     * The cast throws unless jsEngine is a JsEngineBridge; registering exposes resume and
     * resumeWithError to scripts.
     */
    init {
        (jsEngine as JsEngineBridge).addJavascriptInterface("NativeContinuationController", this)
    }

    suspend fun evaluateAsync(
        callbackFunctionName: String,
        commenceCallbackMessage: String,
        callbackCompleteMessage: String
    ): Any? = suspendCancellableCoroutine { continuation ->
        val callbackId = UUID.randomUUID().toString()
        pendingContinuations[callbackId] = continuation
        // callbackFunctionName is placed inside quotes, but both messages are inserted unquoted,
        // so they must already be valid JS expressions.
        val script = """
        globalThis.callAsync(
          "$callbackId",
          "$callbackFunctionName",
          $commenceCallbackMessage,
          $callbackCompleteMessage
        )
      """.trimMargin()
        (jsEngine as JsEngineBridge).evaluate(script)
        continuation.invokeOnCancellation { cause ->
            DraraTixLog.d("asyncEvaluateScriptForResponse cancelled for Id: $callbackId")
            resumeWithError(callbackId, cause)
        }
    }

    @RetainMethodSignature
    fun resume(callerId: String, response: Any?) {
        DraraTixLog.d("resume $callerId")
        pendingContinuations.remove(callerId)?.resume(response)
    }

    @RetainMethodSignature
    fun resumeWithError(callerId: String, response: Any?) {
        DraraTixLog.e("resumeWithError $callerId")
        // Errors also resume with null, so callers cannot tell a failure from a null result;
        // remove makes only the first report for an id take effect.
        pendingContinuations.remove(callerId)?.resume(null)
    }
}

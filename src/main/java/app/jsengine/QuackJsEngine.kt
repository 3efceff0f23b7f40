/*
 * Runs scripts in one QuackContext made with the engine. Every use of the context takes one lock
 * and reads the context at that moment, so calls made after close do nothing and return null. A
 * script that throws is logged and reported to each listener as a failed initialization, and it
 * yields null instead of an exception.
 */
package app.jsengine

import com.draratix.android.sdk.utility.DraraTixLog
import com.koushikdutta.quack.QuackContext
import java.util.concurrent.CopyOnWriteArraySet
import sdk.init.InitializationListener

/**
 * [JsEngineBridge] over a Quack context. Evaluation is serialised, since one JS context is not
 * safe for use from several threads at once.
 */
class QuackJsEngine : JsEngineBridge {

    /** Null once the engine is closed. */
    @Volatile
    var quackContext: QuackContext? = QuackContext.create()
        private set

    override val listeners: MutableSet<InitializationListener> = CopyOnWriteArraySet()

    /**
     * Covers closing as well as evaluating, so close cannot run while a script is still running.
     */
    private val lock = Any()

    override fun addJavascriptInterface(interfaceName: String, eventHandler: Any) {
        synchronized(lock) {
            quackContext?.globalObject?.set(interfaceName, eventHandler)
        }
    }

    override fun evaluate(script: String) {
        evaluateForResult(script)
    }

    override fun evaluateForResult(script: String): Any? {
        return try {
            synchronized(lock) {
                quackContext?.evaluate(script)
            }
        } catch (e: Exception) {
            DraraTixLog.e("Error evaluating script: ${e.message}", e)
            listeners.forEach { it.initializationFailed(e.toString()) }
            null
        }
    }

    override suspend fun callFunction(functionName: String, objectName: String, argumentsJson: String): Any? {
        // Example: callFunction("show", "vm", "[1,2]") evaluates vm.show.apply(vm, [1,2]);, so the
        // function runs with vm as this. argumentsJson must be an array literal, or the script
        // fails into the null path.
        return evaluateForResult("$objectName.$functionName.apply($objectName, $argumentsJson);")
    }

    override fun close() {
        synchronized(lock) {
            quackContext?.close()
            quackContext = null
        }
    }
}

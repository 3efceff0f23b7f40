package app.jsengine

/**
 * The embedded JavaScript engine that runs the SDK core. Native objects are published to scripts
 * under a global name; scripts are evaluated on the engine.
 */
interface JsEngine {

    /** Publishes [eventHandler] to scripts as the global [interfaceName]. */
    fun addJavascriptInterface(interfaceName: String, eventHandler: Any)

    /** Runs [script], dropping its value. */
    fun evaluate(script: String)

    /** Runs [script] and returns its value (null for undefined/null). */
    fun evaluateForResult(script: String): Any?

    /**
     * Calls the function [functionName] of the global object [objectName] with the arguments of
     * the JSON array [argumentsJson] and returns its value.
     */
    suspend fun callFunction(functionName: String, objectName: String, argumentsJson: String): Any?

    /** Releases the engine; it evaluates nothing afterwards. */
    fun close()
}

/*
 * Every call builds a fresh QuackJsEngine and returns it typed as a plain JsEngine.
 */
package app.jsengine

/** Creates the JS engine the SDK core runs in. */
object JsEngineBridgeFactory {
    fun create(): JsEngine = QuackJsEngine()
}

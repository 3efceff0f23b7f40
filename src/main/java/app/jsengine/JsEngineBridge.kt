/*
 * Adds only the listener set. Implementations notify each listener when evaluation throws, as
 * QuackJsEngine does.
 */
package app.jsengine

import sdk.init.InitializationListener

/**
 * A [JsEngine] that also tells [listeners] when a script fails, so a caller waiting on the JS
 * core does not wait forever.
 */
interface JsEngineBridge : JsEngine {
    val listeners: MutableSet<InitializationListener>
}

/*
 * Two callbacks: one takes any object, the other takes the identifier of a removed preloaded
 * instance.
 */
package preload

/**
 * Where a preload controller is announced and where removals of preloaded instances are reported;
 * JsPreloadBridge passes both on to the JavaScript engine.
 */
interface PreloadListener {
    fun postToListener(obj: Any)

    fun notifyInstanceRemoved(viewModelIdentifier: String)
}

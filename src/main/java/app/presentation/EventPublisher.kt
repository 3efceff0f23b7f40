/*
 * Wraps one JS view model behind a mutable identifier. The abstract members do the work, and the
 * default methods are aliases or typed readers over them. The typed readers cast the getProperty
 * result to String, so a missing or non-string property makes them throw.
 */
package app.presentation

import kotlinx.coroutines.CoroutineScope

/**
 * Talks to one view model of the JS core: reads its properties, publishes events to it and binds
 * the native presenter it calls back.
 */
interface EventPublisher {

    /** Identifier of the view model in the JS core's ViewModelController. */
    var viewModelIdentifier: String

    /** Value of a property of the view model; null when undefined. */
    fun getProperty(property: String): Any?

    /** Publishes [eventName] with [data] to the view model and returns what the view model answers. */
    fun publishEvent(eventName: String, data: Map<String, Any?>?): Any?

    /** Binds the native presenter the view model calls. */
    fun setPresenter(nativeObject: CoroutineScope)

    /** Binds the native WebView presenter the view model calls. */
    fun setWebViewPresenter(nativeObject: Any)

    /** Releases the view model. */
    fun destroy()

    /**
     * An alias of publishEvent whose data defaults to null, so publish(name) sends an event with
     * no payload.
     */
    fun publish(eventName: String, data: Map<String, Any?>? = null): Any? = publishEvent(eventName, data)

    /**
     * Overloads are chosen by static type: an argument typed as CoroutineScope goes to
     * setPresenter, and anything else goes to setWebViewPresenter.
     */
    fun setNativeObject(nativeObject: CoroutineScope) = setPresenter(nativeObject)

    /** A native object that is not a presenter scope is bound as the WebView presenter. */
    fun setNativeObject(nativeObject: Any) = setWebViewPresenter(nativeObject)

    fun publishNativeObject(nativeObject: CoroutineScope) = setPresenter(nativeObject)

    fun getIdentifier(): String = viewModelIdentifier

    /** The session the view model belongs to. */
    fun sessionId(): String = getProperty("sessionId") as String

    /** The view model's current state, as the JS core names it. */
    fun getCurrentState(): String = getProperty("currentState") as String

    /** Rebinds this publisher to the view model with the identifier [value]. */
    fun publishValue(value: String) {
        // Only the identifier changes and nothing is published, so later calls reach the new view
        // model.
        viewModelIdentifier = value
    }
}

/*
 * A single entry point takes every lifecycle event as a string name.
 */
package app.lifecycle

/** Hears the lifecycle events of a view (attached to or detached from its window, ...). */
interface LifecycleHandler {
    fun dispatchEvent(event: String)
}

/*
 * Three callbacks, one per screen state change, with no arguments or results.
 */
package app.draratix.lifecycle

/** Hears when the screen of an in-app browser is suspended, paused or stopped. */
interface LifecycleHandler {
    fun onSuspend()
    fun onPause()
    fun onStop()
}

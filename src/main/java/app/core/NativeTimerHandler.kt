/*
 * Timers are keyed by a string id; stopTimer and updateTimer act on the timer started under that
 * id.
 */
package app.core

/**
 * Timers for the JS core (JS object "HYPRNativeTimer"): the callback script is evaluated when the
 * delay, in milliseconds, has passed.
 */
interface NativeTimerHandler {
    fun startNativeTimer(id: String, delay: Long, callback: String)

    fun stopTimer(id: String)

    fun updateTimer(id: String, delay: Long)
}

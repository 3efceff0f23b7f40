/*
 * Runs a one-shot timer: after the delay in milliseconds it evaluates any stored JavaScript
 * callback, then drops the timer and its callback from the controller.
 */
package app.core

import app.jsengine.JsEngineBridge
import kotlinx.coroutines.delay

suspend fun removeAfterDelay(
    time: Long,
    timerController: NativeTimerController,
    timerId: String
) {
    delay(time)

    val callback = timerController.callbacks[timerId] as String?
    if (callback != null) {
        (timerController.jsEngine as JsEngineBridge).evaluate(callback)
    }

    timerController.timers.remove(timerId)
    timerController.callbacks.remove(timerId)
}

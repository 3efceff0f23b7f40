package app.core

import app.engine.JsEngine
import app.engine.JsEngineBridge
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NativeTimerController(
    private val jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope
) : NativeTimerHandler {

    /**
     * Exposes this object to scripts as "HYPRNativeTimer"; the engine must be a JsEngineBridge or
     * this cast throws.
     */
    init {
        (jsEngine as JsEngineBridge).register("HYPRNativeTimer", this)
    }

    private val timers = HashMap<String, Job?>()

    private val callbacks = HashMap<String, String>()

    override fun startNativeTimer(id: String, delay: Long, callback: String) {
        DraraTixLog.d("startNativeTimer($id, $delay)")
        callbacks[id] = callback
        timers[id] = coroutineScope.launch {
            RemoveAfterDelay(delay, this@NativeTimerController, id).run()
        }
    }

    override fun stopTimer(id: String) {
        DraraTixLog.d("stopTimer($id)")
        timers[id]?.cancel()
        // The id stays in the map with a null job, so later stop or update calls find nothing to
        // cancel.
        timers[id] = null
    }

    /**
     * Restarts the countdown with the new delay and keeps the callback stored by startNativeTimer.
     */
    override fun updateTimer(id: String, delay: Long) {
        DraraTixLog.d("updateTimer($id, $delay)")
        timers[id]?.cancel()
        timers[id] = coroutineScope.launch {
            RemoveAfterDelay(delay, this@NativeTimerController, id).run()
        }
    }

}

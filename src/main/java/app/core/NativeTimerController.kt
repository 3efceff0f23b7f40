/*
 * Serves timer calls from the JS engine under the name HYPRNativeTimer, keeping one coroutine job
 * and one callback string per timer id. Start and update cancel the id's previous job before
 * launching one that runs removeAfterDelay with the given delay.
 */
package app.core

import app.jsengine.JsEngine
import app.jsengine.JsEngineBridge
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Collections

class NativeTimerController(
    internal val jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope
) : NativeTimerHandler {

    init {
        (jsEngine as JsEngineBridge).addJavascriptInterface("HYPRNativeTimer", this)
    }

    internal val timers: MutableMap<String, Job?> = Collections.synchronizedMap(HashMap<String, Job?>())

    internal val callbacks: MutableMap<String, String> = Collections.synchronizedMap(HashMap<String, String>())

    override fun startNativeTimer(id: String, delay: Long, callback: String) {
        DraraTixLog.d("startNativeTimer($id, $delay)")
        timers[id]?.cancel()
        callbacks[id] = callback
        timers[id] = coroutineScope.launch {
            removeAfterDelay(delay, this@NativeTimerController, id)
        }
    }

    /**
     * Stop keeps the id's key and its callback, leaving a null job.
     */
    override fun stopTimer(id: String) {
        DraraTixLog.d("stopTimer($id)")
        timers[id]?.cancel()
        timers[id] = null
    }

    /**
     * Callbacks stay unchanged, so the last start's callback remains stored; an id never started
     * gets a job with no callback.
     */
    override fun updateTimer(id: String, delay: Long) {
        DraraTixLog.d("updateTimer($id, $delay)")
        timers[id]?.cancel()
        timers[id] = coroutineScope.launch {
            removeAfterDelay(delay, this@NativeTimerController, id)
        }
    }

}

/*
 * Reports process memory figures and an optional load-start timestamp as CruxNativeResponse
 * objects carrying JSON. registerLoadTimestamp records the time and sets a flag.
 * getLoadStartTimestamp returns that time only once the flag is set, and otherwise returns a false
 * response with an empty JSON object. getMemoryInfo reads memory through ActivityManager and the
 * Java runtime. Any exception there is logged and turned into the same false, empty response. The
 * timestamp state belongs to each instance, so the register and read calls must go to the same
 * object.
 */
package co.mellavo.crux_sdk_android.psProfiler

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import co.mellavo.crux_sdk_android.utils.CruxNativeResponse
import co.mellavo.crux_sdk_android.utils.UtilLogger
import org.json.JSONObject

class PsProfilerPlugin() {
    /**
     * Stays false until registerLoadTimestamp is called, so a stored 0.0 is never reported.
     */
    private var shouldRegisterLoadTime: Boolean = false
    private var loadStartTimeStamp: Double = 0.0

    companion object {
        private var Log: UtilLogger = UtilLogger()
    }

    fun getLoadStartTimestamp(): CruxNativeResponse {
        if (!shouldRegisterLoadTime) {
            return CruxNativeResponse(
                false,
                JSONObject()
            )
        }

        val jsonObject = JSONObject()
        jsonObject.put("startTimestamp", loadStartTimeStamp)
        return CruxNativeResponse(
            true,
            jsonObject
        )
    }

    fun getMemoryInfo(context: Context): CruxNativeResponse {
        try {
            val am: ActivityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val rt = Runtime.getRuntime()
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            // Asks only for this process's pid, so the array has a single entry, read at index 0.
            val miArr = am.getProcessMemoryInfo (intArrayOf(Process.myPid()))
            val mi2 = miArr[0]

            val freeMemory = mi.availMem
            // Java heap in use, converted from bytes to MiB. For example, a 64 MiB total with 16
            // MiB free gives 48.
            val usedMemory = (rt.totalMemory() - rt.freeMemory()) / 1024 / 1024
            // PSS values are in kilobytes, so dividing by 1024 gives megabytes.
            val totalMemory = mi2.getTotalPss() / 1024
            val nativeMemory = mi2.nativePss / 1024
            val otherMemory = mi2.otherPss / 1024

            // Joined as heap_native_other, for example "48_12_5".
            val other = usedMemory.toString() +  "_" + nativeMemory.toString() + "_" + otherMemory.toString()

            val jsonData = JSONObject()
            // This key carries the process total PSS, while the Java heap figure goes only into
            // extraInfo.
            jsonData.put("usedMemory", totalMemory)
            jsonData.put("freeMemory", freeMemory)
            jsonData.put("extraInfo", other)

            // The success flag is left to the constructor's default.
            return CruxNativeResponse(
                d = jsonData
            )
        } catch (err: Exception) {
            Log.error(message = "Error getting memory used: " + err.message, throwable = err)
        }
        // Reached only after an exception was caught and logged.
        return CruxNativeResponse(
            false,
            JSONObject()
        )
    }

    fun registerLoadTimestamp() {
        shouldRegisterLoadTime = true
        val currentTimeMillis = System.currentTimeMillis()
        // Stored in seconds with a fraction, so 1500 ms becomes 1.5.
        loadStartTimeStamp = currentTimeMillis / 1000.0
    }
}

package co.mellavo.crux_sdk_android.utils

import android.util.Log

/**
 * Logging used by the crux plugins. Messages go to logcat under the given tag, "crux" when none is
 * given.
 */
class UtilLogger() {

    fun info(tag: String = TAG, message: String) {
        Log.i(tag, message)
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun error(tag: String = TAG, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    companion object {
        private const val TAG = "crux"
    }
}

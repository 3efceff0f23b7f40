/*
 * Writes through android.util.Log and also keeps each written line in a bounded in-memory queue,
 * which loggedMessages joins for reading. Debug and info calls return early unless isVerbose
 * holds. That needs either setup to have found the app debuggable or the server override to be on.
 * All queue access is synchronized on the queue, so logging from several threads keeps it
 * consistent.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import app.core.saveLoggingPreference

/**
 * The SDK's log. Debug and info lines are written only when the host app is debuggable or the
 * server has switched all logging on ("ALL_LOGGING_ENABLED_PREF"); warnings and errors always.
 * Every line written is also kept, so the JS core can read them back through the console.
 */
object DraraTixLog {

    private const val TAG = "DraraTix"

    /** Longest text Logcat takes in one line; longer debug text is split. */
    private const val MAX_LOG_LENGTH = 4000

    /**
     * Cap on kept lines: when the queue is full, the oldest line is dropped before the new one is
     * added, so at most 200 remain.
     */
    private const val MAX_KEPT_MESSAGES = 200

    @JvmStatic
    @Volatile
    var isLoggingOverrideFromServerEnabled: Boolean = false

    /**
     * False until setup runs, so before then verbose output depends only on the server override.
     */
    @Volatile
    private var isDebuggable: Boolean = false

    private val messages = ArrayDeque<String>()

    /** The lines logged so far, oldest first, one a line. */
    @JvmStatic
    val loggedMessages: String
        get() = synchronized(messages) { messages.joinToString("\n") }

    private val isVerbose: Boolean
        get() = isDebuggable || isLoggingOverrideFromServerEnabled

    @JvmStatic
    fun setup(context: Context) {
        // Tests the FLAG_DEBUGGABLE bit of the app's flags; any nonzero result means debuggable.
        isDebuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /** Switches all logging on or off and keeps the choice for the next start. */
    @JvmStatic
    suspend fun setAllLoggingEnabled(context: Context, isEnabled: Boolean) {
        saveLoggingPreference(context, isEnabled)
    }

    @JvmStatic
    fun d(message: String?) = d(TAG, message)

    @JvmStatic
    fun d(tag: String, message: String?) {
        if (!isVerbose) return
        keep("D", tag, message)
        Log.d(tag, message.toString())
    }

    @JvmStatic
    fun i(message: String?) = i(TAG, message)

    @JvmStatic
    fun i(tag: String, message: String?) {
        if (!isVerbose) return
        keep("I", tag, message)
        Log.i(tag, message.toString())
    }

    @JvmStatic
    fun w(message: String?) = w(TAG, message)

    @JvmStatic
    fun w(tag: String, message: String?) {
        keep("W", tag, message)
        Log.w(tag, message.toString())
    }

    @JvmStatic
    fun e(message: String?) = e(TAG, message)

    @JvmStatic
    fun e(tag: String, message: String?) {
        keep("E", tag, message)
        Log.e(tag, message.toString())
    }

    @JvmStatic
    fun e(message: String?, throwable: Throwable?) {
        // A null throwable adds nothing to the kept line; otherwise its toString follows after a
        // space.
        keep("E", TAG, message + (throwable?.let { " " + it } ?: ""))
        Log.e(TAG, message.toString(), throwable)
    }

    /** Debug text of any length, split into pieces Logcat does not cut. */
    @JvmStatic
    fun longDebugLog(tag: String, message: String?) {
        if (!isVerbose) return
        keep("D", tag, message)
        val text = message.toString()
        var start = 0
        while (start < text.length) {
            // For example, 9000 characters print as pieces of 4000, 4000 and 1000.
            val end = minOf(start + MAX_LOG_LENGTH, text.length)
            Log.d(tag, text.substring(start, end))
            start = end
        }
        // The loop prints nothing for empty text, so a single empty line is written instead.
        if (text.isEmpty()) Log.d(tag, text)
    }

    private fun keep(level: String, tag: String, message: String?) {
        synchronized(messages) {
            if (messages.size >= MAX_KEPT_MESSAGES) messages.removeFirst()
            // Kept lines read like D/DraraTix: text, and a null message is stored as null.
            messages.addLast("$level/$tag: $message")
        }
    }
}

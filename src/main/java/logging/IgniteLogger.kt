/*
 * Logs to logcat under one tag, with every method open for subclasses. log forwards to debug and
 * logException to error(Throwable), so overriding debug also covers log, and overriding
 * error(Throwable) also covers logException.
 */
package logging

import aidl.RemoteService
import android.util.Log

/**
 * Logger of the Ignite client. This one writes to logcat; a subclass may send the lines to the
 * service instead (see JsEngineLogger), through [remoteService].
 */
open class IgniteLogger(protected val remoteService: RemoteService?) {

    /** Sent to the service by ordinal, so the order is part of the protocol. */
    enum class LogLevel { VERBOSE, DEBUG, INFO, WARN, ERROR }

    open fun log(message: String) = debug(message)

    open fun debug(message: String) {
        Log.d(TAG, message)
    }

    open fun info(message: String) {
        Log.i(TAG, message)
    }

    open fun error(message: String) {
        Log.e(TAG, message)
    }

    open fun error(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    open fun logException(throwable: Throwable) = error(throwable)

    /**
     * Runs [command] and returns its result, or [defaultValue] when it returns null or throws; a
     * logger must never break its caller. The exception goes to [logger], else to logcat.
     */
    fun <R> runSafely(defaultValue: R, logger: IgniteLogger?, command: () -> R?): R =
        try {
            // A null result counts like a failure: runSafely(0, null) { null } returns 0.
            command() ?: defaultValue
        } catch (exception: Exception) {
            // logException returns Unit, never null, so the logcat line is written only when no
            // logger is given. Only Exception is caught; other Throwables propagate.
            logger?.logException(exception) ?: Log.e(TAG, "logger exception", exception)
            defaultValue
        }

    companion object {
        private const val TAG = "[Ignite Services SDK]"
    }
}

/*
 * Sends each log call to the remote service as a level and a text message; throwables are sent at
 * error level as their stack trace.
 */
package logging

import aidl.RemoteService

class JsEngineLogger(remoteService: RemoteService?) : IgniteLogger(remoteService) {

    override fun debug(message: String) {
        dispatchLog(IgniteLogger.LogLevel.DEBUG, message)
    }

    override fun error(message: String) {
        dispatchLog(IgniteLogger.LogLevel.ERROR, message)
    }

    override fun info(message: String) {
        dispatchLog(IgniteLogger.LogLevel.INFO, message)
    }

    override fun error(throwable: Throwable) {
        dispatchLog(IgniteLogger.LogLevel.ERROR, throwable.stackTraceToString())
    }

    /**
     * The level is sent as its ordinal, so reordering LogLevel changes the numbers the receiver
     * gets; a null service sends nothing.
     */
    fun dispatchLog(level: IgniteLogger.LogLevel, message: String) = runSafely(Unit, null) {
        remoteService?.log(level.ordinal, message)
    }
}

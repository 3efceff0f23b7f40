package logging

import aidl.RemoteService

class JsEngineLogger(remoteService: RemoteService?) : Logger2(remoteService) {

    override fun debug(message: String) {
        dispatchLog(Logger2.LogLevel.DEBUG, message)
    }

    override fun error(message: String) {
        dispatchLog(Logger2.LogLevel.ERROR, message)
    }

    override fun info(message: String) {
        dispatchLog(Logger2.LogLevel.INFO, message)
    }

    override fun error(throwable: Throwable) {
        dispatchLog(Logger2.LogLevel.ERROR, throwable.stackTraceToString())
    }

    /**
     * The level is sent as its ordinal, so reordering LogLevel changes the values sent; with no
     * remote service nothing is sent.
     */
    fun dispatchLog(level: Logger2.LogLevel, message: String) = runSafely(Unit, null) {
        remoteService?.log(level.ordinal, message)
    }
}

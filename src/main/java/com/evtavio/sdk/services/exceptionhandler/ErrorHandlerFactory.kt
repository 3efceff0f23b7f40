/*
 * Builds the error-reporting chain on each create call: a timestamp provider feeds a network
 * reporter built from the injected settings, network module and session repository, which the
 * handler wraps with the debug logger.
 */
package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioSettings
import com.evtavio.sdk.managers.NetworkModule
import com.evtavio.sdk.repositories.SessionRepository

/**
 * Factory for creating an ErrorHandler instance.
 */
internal class ErrorHandlerFactory(
    private val debug: IAMDebug,
    private val evtavioSettings: EvtavioSettings,
    private val networkModule: NetworkModule,
    private val sessionRepository: SessionRepository
) {
    /**
     * Creates a new ErrorHandler instance.
     */
    fun create(): ErrorHandler {
        val timestampProvider = DefaultTimestampProvider()
        val errorReporter = NetworkErrorReporter(
            evtavioSettings,
            networkModule,
            sessionRepository,
            timestampProvider
        )
        // Each new handler starts with its own empty error set and the default IO and Main
        // dispatchers.
        return ErrorHandlerImpl(debug, errorReporter)
    }
}

package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.Resource
import com.evtavio.sdk.interfaces.utility.IAMDebug
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implementation of the ErrorHandler interface responsible for tracking and reporting unique errors.
 *
 * This class maintains an in-memory collection of unique errors and delegates error reporting to the
 * provided ErrorReporter implementation.
 *
 * @property errorReporter Reporter to send error information to a remote service
 */
class ErrorHandlerImpl(

    private val debug: IAMDebug,
    private val errorReporter: ErrorReporter,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main

) : ErrorHandler {

    /**
     * Collection of unique errors that have occurred.
     * Errors are considered unique based on the EvtavioError.equals implementation.
     */
    private val _uniqueErrors = mutableSetOf<EvtavioError>()

    /**
     * Returns a defensive copy of the unique errors collection.
     */
    override val uniqueErrors: Set<EvtavioError>
        get() = _uniqueErrors.toSet()

    /**
     * Records an error that has occurred.
     *
     * If the error is unique (has not been previously recorded),
     * it will be added to the collection and reported to the error reporting service.
     *
     * @param error The error to record
     * @param adId Optional advertisement ID associated with the error
     */
    override fun recordError(error: Exception, adId: String?) {
        // Convert Exception to EvtavioError if needed
        val evtavioError = error as? EvtavioError ?: UnknownError(
            message = error.message ?: "Unknown error occurred"
        )
        
        // Add to set if unique and report only if it's a new error
        if (_uniqueErrors.add(evtavioError)) {
            // Reached only when add returned true, so an equal error is logged and reported once
            // per instance; the set is never cleared. Other exceptions become UnknownError with
            // code 600, and as a data class two of these with the same message are equal.
            debug.log("New error recorded: ${evtavioError.code} - ${evtavioError.message}")

            // Report error asynchronously to avoid blocking UI thread
            CoroutineScope(mainDispatcher).launch {
                // Any exception from the report is caught and logged, so a failed report never
                // escapes the launched coroutine.
                try {

                    // The network call runs on ioDispatcher, and the result is handled back on
                    // mainDispatcher.
                    val result = withContext(ioDispatcher) {
                        errorReporter.reportError(evtavioError, adId)
                    }
                    // The else branch covers any Resource state other than Failed and Success.
                    when (result) {
                        is Resource.Failed -> {
                            debug.log("Failed to report Error: ${result.message}")
                        }

                        is Resource.Success -> {
                            debug.log("Error successfully reported: ${result.value}")
                        }

                        else -> {
                            debug.log("Error reporting failed")
                        }
                    }

                } catch (e: Exception) {
                    debug.log("Exception while reporting error: ${e.message}")
                }
            }
        }
    }
}

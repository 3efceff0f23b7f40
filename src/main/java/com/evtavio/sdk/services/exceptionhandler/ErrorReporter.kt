package com.evtavio.sdk.services.exceptionhandler

import com.evtavio.sdk.data.network.Resource
import retrofit2.Response

/**
 * Interface defining the contract for reporting errors to a remote service.
 *
 * Implementations of this interface are responsible for transmitting error information
 * to a backend server or analytics platform.
 */
interface ErrorReporter {
    /**
     * Reports an error to the configured error reporting service.
     *
     * @param error The error to report
     * @param adId Optional advertisement ID associated with the error
     * @return Resource containing the response from the server
     */
    suspend fun reportError(error: EvtavioError, adId: String? = null): Resource<Response<Unit>>
}

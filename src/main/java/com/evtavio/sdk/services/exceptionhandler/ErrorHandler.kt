package com.evtavio.sdk.services.exceptionhandler

/**
 * Records errors and reports each distinct one once.
 */
interface ErrorHandler {

    /**
     * The distinct errors recorded so far.
     */
    val uniqueErrors: Set<EvtavioError>

    /**
     * @param error The error; one that is not an EvtavioError is reported as an UnknownError.
     * @param adId The id of the ad the error belongs to, if any.
     */
    fun recordError(error: Exception, adId: String? = null)
}

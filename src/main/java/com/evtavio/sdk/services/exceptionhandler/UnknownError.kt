package com.evtavio.sdk.services.exceptionhandler

/**
 * Represents an unknown or unspecified error.
 */
data class UnknownError(
    override val code: Int = 600,
    override var message: String? = null
) : BaseEvtavioError()

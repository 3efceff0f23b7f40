/*
 * BaseEvtavioError implements it, so thrown exceptions carry a reportable code.
 */
package com.evtavio.sdk.services.exceptionhandler

/**
 * An error as reported to the error endpoint: a numeric code and an optional message.
 */
interface EvtavioError {
    val code: Int
    val message: String?
}

/*
 * Subclasses supply the code; the message inherited from Exception fulfils EvtavioError's message
 * property.
 */
package com.evtavio.sdk.services.exceptionhandler

/**
 * Base of the SDK's errors: an Exception that can be thrown and also reported as an EvtavioError.
 */
abstract class BaseEvtavioError : Exception(), EvtavioError {
    abstract override val code: Int
}

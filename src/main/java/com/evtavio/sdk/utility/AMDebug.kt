package com.evtavio.sdk.utility

import com.evtavio.sdk.interfaces.utility.IAMDebug

/**
 * Both methods discard their input, but string interpolation at the call sites still runs before
 * the call.
 */
class AMDebug: IAMDebug {
    private val TAG = "Evtavio"

    /**
     * Accepts a debug message. Output is disabled, so the message is discarded.
     *
     ** @param message The [message] to be logged.
     */
    override fun print(message: String) {
    }

    /**
     * Accepts an error message. Output is disabled, so the message is discarded.
     *
     ** @param message The [message] to be logged.
     */
    override fun log(message: String) {
    }

}

package com.evtavio.sdk.interfaces.utility

/**
 * Debug output of the SDK.
 */
interface IAMDebug {

    /**
     * Writes a message meant for the app developer.
     */
    fun print(message: String)

    /**
     * Writes an internal diagnostic message.
     */
    fun log(message: String)
}

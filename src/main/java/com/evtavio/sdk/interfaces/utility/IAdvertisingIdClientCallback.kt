package com.evtavio.sdk.interfaces.utility

/**
 * Receives the advertising ID once EvtavioAdvertisingIdClient has looked it up.
 */
interface IAdvertisingIdClientCallback {

    /**
     * @param advertisingId The ID, "NOT_FOUND" when the lookup failed, or "" on an unexpected
     * error.
     */
    fun onAdvertisingIdRetrieve(advertisingId: String)
}

/*
 * Exposes four boolean flags, each read and written through its own getter and setter pair, that
 * narrow which device identifiers and signals are attached to outgoing requests.
 */
package com.evtavio.sdk.interfaces.managers

/**
 * Controls which device signals are sent with requests.
 */
internal interface IOutGoingSignalsGranularControlManager {

    fun getDoNotSendAnyDeviceIdsForNonConsentedUsers(): Boolean

    fun setDoNotSendAnyDeviceIdsForNonConsentedUsers(value: Boolean)

    fun getOnlySendContextualSignals(): Boolean

    fun setOnlySendContextualSignals(value: Boolean)

    fun getSendAdvertisingId(): Boolean

    fun setSendAdvertisingId(value: Boolean)

    fun getSendAndroidIdAsAFallback(): Boolean

    fun setSendAndroidIdAsAFallback(value: Boolean)
}

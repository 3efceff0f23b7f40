/*
 * Exposes the four outgoing-signal switches of the shared EvtavioSettings through
 * IOutGoingSignalsGranularControlManager. Each getter and setter reads or writes the matching
 * field directly, with no validation and no side effect. Because the settings are shared, a change
 * here applies to the next request built elsewhere, and the tracking preference is not recomputed
 * at this point.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.interfaces.managers.IOutGoingSignalsGranularControlManager

/**
 * Reads and writes the signal switches held in the shared settings.
 */
internal class OutGoingSignalsGranularControlManager(
    private val settings: EvtavioSettings
) : IOutGoingSignalsGranularControlManager {

    override fun getDoNotSendAnyDeviceIdsForNonConsentedUsers(): Boolean =
        settings.doNotSendAnyDeviceIdsForNonConsentedUsers

    override fun setDoNotSendAnyDeviceIdsForNonConsentedUsers(value: Boolean) {
        settings.doNotSendAnyDeviceIdsForNonConsentedUsers = value
    }

    override fun getOnlySendContextualSignals(): Boolean = settings.onlySendContextualSignals

    override fun setOnlySendContextualSignals(value: Boolean) {
        settings.onlySendContextualSignals = value
    }

    override fun getSendAdvertisingId(): Boolean = settings.sendAdvertisingId

    override fun setSendAdvertisingId(value: Boolean) {
        settings.sendAdvertisingId = value
    }

    override fun getSendAndroidIdAsAFallback(): Boolean = settings.sendAndroidIdAsFallback

    override fun setSendAndroidIdAsAFallback(value: Boolean) {
        settings.sendAndroidIdAsFallback = value
    }
}

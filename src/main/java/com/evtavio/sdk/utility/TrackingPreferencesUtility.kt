/*
 * Maps the four switches to one TrackingPreference, taking the first true condition in a fixed
 * order.
 */
package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.TrackingPreference

/**
 * Sums up the identifier switches as the single preference sent with requests.
 */
class TrackingPreferencesUtility {

    /**
     * Contextual-only wins over everything, then a disabled advertising ID. The Android ID
     * fallback is still sent when device ids are withheld from non-consented users, so it is
     * checked before that switch.
     */
    fun getTrackingPreferences(
        onlySendContextualSignals: Boolean,
        sendAdvertisingId: Boolean,
        sendAndroidIdAsFallback: Boolean,
        doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean
    ): TrackingPreference {
        // Example: with the advertising ID on, the fallback on and non-consented withholding on,
        // the result is ADVERTISING_ID_WITH_FALLBACK; with the fallback off it is
        // ONLY_ADVERTISING_ID. With every flag at its EvtavioSettings default, the result is
        // ADVERTISING_ID.
        return when {
            onlySendContextualSignals -> TrackingPreference.ONLY_CONTEXTUAL_SIGNALS
            !sendAdvertisingId -> TrackingPreference.NO_ADVERTISING_ID
            sendAndroidIdAsFallback -> TrackingPreference.ADVERTISING_ID_WITH_FALLBACK
            doNotSendAnyDeviceIdsForNonConsentedUsers -> TrackingPreference.ONLY_ADVERTISING_ID
            else -> TrackingPreference.ADVERTISING_ID
        }
    }
}

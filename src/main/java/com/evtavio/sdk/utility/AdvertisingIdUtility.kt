package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.data.requests.ThirdPartyDeviceIDType
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdUtility
import com.evtavio.sdk.managers.EvtavioSettings

/**
 * Utility class for managing the collection and handling of advertising IDs and related device identifiers.
 * <p>
 */
internal class AdvertisingIdUtility(private val evtavioSettings: EvtavioSettings, private val amDebug: IAMDebug): IAdvertisingIdUtility {
    /**
     * The type for MD5 encryption.
     */
    private val ENCRYPTION_MD5 = "md5"
    /**
     * Instance responsible for managing and retrieving tracking preferences.
     */
    private val trackingPreferencesUtility = TrackingPreferencesUtility()

    /**
     * Fetches the advertising ID or device ID based on user consent and application settings.
     * <p>
     * Depending on the user's consent and the application's configuration, this method fetches the advertising ID
     * (GAID) or a fallback device ID. It respects settings such as whether to send advertising IDs or a fallback
     * Android ID, as well as the preference to only send contextual signals.
     * @param advertisingId The advertising ID obtained from the device.
     * @param deviceId The fallback device ID, typically the Android ID, if advertising ID is not available.
     * @return The third-party device ID object containing the type and ID of the device identifier, or null if no valid ID is available.
     */
    override suspend fun fetchAdvertisingId(advertisingId: String, deviceId: String?): ThirdPartyDeviceID? {
        // The preference is recomputed and stored on the shared settings on every call, before any
        // early return, so it follows the current flags even when no ID is sent.
        evtavioSettings.trackingPreference = trackingPreferencesUtility.getTrackingPreferences(
            evtavioSettings.onlySendContextualSignals,
            evtavioSettings.sendAdvertisingId,
            evtavioSettings.sendAndroidIdAsFallback,
            evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers
        )
        // Branch order sets precedence: contextual-only wins first, then the advertising-ID
        // switch. The Android ID fallback is reached only when sending is enabled but the
        // advertising ID fails validation.
        return when {
            // If contextual signals are preferred, don't fetch the advertising ID or device ID
            evtavioSettings.onlySendContextualSignals -> {
                return null
            }
            // If sending the advertising ID is disabled, return null
            !evtavioSettings.sendAdvertisingId -> {
                return null
            }
            // If a valid advertising ID (GAID) is retrieved, return it
            evtavioSettings.isAdvertisingIdValid(advertisingId) -> {
                return ThirdPartyDeviceID(
                    ThirdPartyDeviceIDType.GAID,
                    advertisingId
                )
            }
            else -> {
                // If non-consented users should not have device IDs available, update accordingly
                if (evtavioSettings.doNotSendAnyDeviceIdsForNonConsentedUsers) {
                    // This flag is only ever cleared here, and the fallback check below does not
                    // read it.
                    evtavioSettings.deviceIdAvailable = false
                }
                // If a device ID is present and the fallback is enabled, use the hashed Android ID
                if (deviceId != null && evtavioSettings.sendAndroidIdAsFallback) {
                    // Only the MD5 hex digest of the Android ID is sent, never the raw value. If
                    // hashing fails, hashString returns an empty string, which is still wrapped
                    // and returned.
                    return ThirdPartyDeviceID(
                        ThirdPartyDeviceIDType.ANDROID_ID_MD5,
                        ApplicationUtility.hashString(ENCRYPTION_MD5, deviceId, amDebug)
                    )
                }
                // Return null if no device identifiers are available or permitted
                null
            }
        }
    }
}

/*
 * Chooses between the third-party id, a hashed Android ID and nothing. The contextual-only and
 * availability switches are applied before any id is considered.
 */
package com.evtavio.sdk.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.managers.EvtavioSettings

/**
 * Picks the device id sent in the device section of a request.
 */
class DeviceIdUtility(private val amDebug: IAMDebug) {

    /**
     * Null in contextual-only mode and once device ids were withdrawn for a non-consented user.
     * Otherwise the third-party id is used; without one, the MD5 of the Android ID (never the raw
     * value) when the Android ID fallback is on.
     */
    fun getDeviceId(
        deviceId: String?,
        settings: EvtavioSettings,
        thirdPartyDeviceID: ThirdPartyDeviceID?
    ): String? {
        if (settings.onlySendContextualSignals || !settings.isDeviceIdAvailable) {
            return null
        }
        // A third-party id wins even when the Android ID fallback is off, and it is returned as
        // is, without hashing.
        thirdPartyDeviceID?.let { return it.value }
        // An empty Android ID is treated like a missing one.
        if (deviceId.isNullOrEmpty() || !settings.sendAndroidIdAsFallback) {
            return null
        }
        return ApplicationUtility.hashString("md5", deviceId, amDebug)
    }
}

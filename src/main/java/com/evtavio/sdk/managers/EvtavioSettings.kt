/*
 * Holds process-wide SDK state in plain mutable fields: the credentials, the background flag, the
 * outgoing-signal switches, the derived tracking preference, device-id availability and the last
 * location. Every manager reads and writes the same instance, so a switch changed through one
 * manager is seen at once by request building elsewhere.
 */
package com.evtavio.sdk.managers

import android.location.Location

import com.evtavio.sdk.data.requests.TrackingPreference

/**
 * The SDK's settings for this run: the app's credentials, background mode and the switches that
 * decide which signals go out with requests. One instance is shared by all managers.
 */
class EvtavioSettings {
    var bundleId: String? = null
    var apiKey: String? = null
    var backgroundModeEnabled: Boolean = false

    var sendGeoLocation: Boolean = false
    var onlySendContextualSignals: Boolean = false
    var sendAdvertisingId: Boolean = true
    var sendAndroidIdAsFallback: Boolean = false
    var doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean = false

    /**
     * Recomputed from the switches above each time an advertising ID is fetched.
     */
    var trackingPreference: TrackingPreference = TrackingPreference.ADVERTISING_ID

    /**
     * Cleared when device ids are withheld from a user without a valid advertising ID.
     */
    var deviceIdAvailable: Boolean = true

    /**
     * Read-only view of deviceIdAvailable; DeviceIdUtility returns no device id while it is false.
     */
    val isDeviceIdAvailable: Boolean
        get() = deviceIdAvailable

    /**
     * Last position read by EvtavioLocationManager; null until one was read.
     */
    private var geoLocation: Location? = null

    fun getGeoLocation(): Location? = geoLocation

    fun setGeoLocation(location: Location?) {
        geoLocation = location
    }

    /**
     * An advertising ID is usable when the lookup found one ("NOT_FOUND" and "" mean it did not)
     * and the user has not limited ad tracking, which makes the ID all zeros.
     */
    fun isAdvertisingIdValid(advertisingId: String): Boolean {
        if (advertisingId.isBlank() || advertisingId == ADVERTISING_ID_NOT_FOUND) {
            return false
        }
        // Any character other than '0' or '-' makes the ID valid; a string made only of those two
        // characters fails, whatever its length.
        return advertisingId.any { it != '0' && it != '-' }
    }

    private companion object {
        const val ADVERTISING_ID_NOT_FOUND = "NOT_FOUND"
    }
}

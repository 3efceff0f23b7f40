package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.ThirdPartyDeviceID

/**
 * Interface for retrieving the advertising ID of a device.
 *
 * This interface defines methods for fetching the device's advertising identifier
 * asynchronously.
 */
internal interface IAdvertisingIdUtility {

    /**
     * Retrieves the advertising ID for the device.
     *
     * @param advertisingId The advertising ID.
     * @param deviceId The device identifier, if available.
     * @return A `ThirdPartyDeviceID` instance containing the advertising ID, if available.
     */
    suspend fun fetchAdvertisingId(advertisingId: String, deviceId: String?): ThirdPartyDeviceID?
}

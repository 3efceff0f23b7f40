package com.evtavio.sdk.interfaces.utility

import android.content.Context

import com.evtavio.sdk.data.requests.Device
import com.evtavio.sdk.data.requests.Platform
import com.evtavio.sdk.data.requests.ThirdPartyDeviceID

/**
 * Interface for creating a `Device` object that encapsulates device information.
 *
 * This interface defines the method for generating a `Device` instance,
 * which includes device identifiers, volume, and other relevant attributes.
 */
internal interface IDeviceUtility {

    /**
     * Creates a `Device` instance with the specified parameters.
     *
     * @param context The application context, used to access device-specific resources.
     * @param platform The platform information for the device.
     * @param advertisingId The third-party advertising ID, if available.
     * @param deviceId The unique device identifier.
     * @param currentVolume The current audio volume level of the device.
     * @param isDeviceIdAvailable Indicates whether the device ID is available.
     * @return A `Device` instance encapsulating the collected device information.
     */
    suspend fun createDevice(
        context: Context,
        platform: Platform,
        advertisingId: ThirdPartyDeviceID?,
        deviceId: String?,
        currentVolume: Float,
        isDeviceIdAvailable: Boolean
    ): Device
}

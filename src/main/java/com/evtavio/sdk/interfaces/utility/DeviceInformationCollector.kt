/*
 * Supplies the model, orientation, connection kind and carrier name for requests; only the
 * connection kind may be null.
 */
package com.evtavio.sdk.interfaces.utility

import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.data.requests.Orientation

/**
 * Collects the device details sent with requests.
 */
interface DeviceInformationCollector {

    fun getDeviceModel(): String

    fun getDeviceOrientation(): Orientation

    fun getNetworkType(): Bandwidth?

    fun getCarrierName(): String
}

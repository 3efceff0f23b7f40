/*
 * Pairs a device identifier string with the enum naming its kind.
 */
package com.evtavio.sdk.data.requests

data class ThirdPartyDeviceID(val type: ThirdPartyDeviceIDType, val value: String)

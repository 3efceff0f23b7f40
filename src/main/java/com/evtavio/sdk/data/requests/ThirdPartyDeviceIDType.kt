/*
 * Lists the two identifier kinds a ThirdPartyDeviceID can carry.
 */
package com.evtavio.sdk.data.requests

enum class ThirdPartyDeviceIDType {
    GAID,
    ANDROID_ID_MD5
}

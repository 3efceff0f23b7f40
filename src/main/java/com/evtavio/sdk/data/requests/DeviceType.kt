/*
 * Lists the two device form factors that a Device can report.
 */
package com.evtavio.sdk.data.requests

enum class DeviceType {
    MOBILE, TABLET
}

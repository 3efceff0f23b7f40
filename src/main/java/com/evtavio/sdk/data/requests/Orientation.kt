/*
 * Lists the two screen orientations a device reports in requests.
 */
package com.evtavio.sdk.data.requests

enum class Orientation {
    LANDSCAPE,
    PORTRAIT
}

/*
 * Enumerates the connection kinds a request's Network can report.
 */
package com.evtavio.sdk.data.requests

/**
 * Kind of network connection; names cannot start with a digit, hence the underscores.
 */
enum class Bandwidth {
    WIFI,
    _3G,
    _4G,
    _5G
}

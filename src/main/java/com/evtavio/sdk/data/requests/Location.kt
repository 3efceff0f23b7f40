package com.evtavio.sdk.data.requests

/**
 * Geographic position in degrees.
 */
data class Location(
    val latitude: Double,
    val longitude: Double
)

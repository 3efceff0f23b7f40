package com.evtavio.sdk.data.requests

/**
 * Connection type, null when it cannot be told, and the carrier name.
 */
data class Network(
    val type: Bandwidth?,
    val carrier: String
)

package com.evtavio.sdk.data.requests

/**
 * The device's primary language tag and the other preferred ones, in order.
 */
data class Languages(
    val primary: String,
    val secondary: List<String>
)

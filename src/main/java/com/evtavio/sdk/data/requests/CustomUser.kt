package com.evtavio.sdk.data.requests

/**
 * A user id chosen by the app developer.
 */
data class CustomUser(
    val id: String
)

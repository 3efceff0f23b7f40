package com.evtavio.sdk.data.requests

/**
 * The session id the ad request belongs to.
 */
data class Session(
    val id: String
)

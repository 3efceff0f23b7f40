package com.evtavio.sdk.data.requests

/**
 * The app making the request: its bundle ID and its display name.
 */
data class App(
    val bundleId: String,
    val name: String
)

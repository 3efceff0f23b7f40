package com.evtavio.sdk.data.requests

/**
 * The SDK's platform name, its version and the settings it runs with.
 */
data class Sdk(
    val sdk: String,
    val sdkVersion: String,
    val settings: Settings
)

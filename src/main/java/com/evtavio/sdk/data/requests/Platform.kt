package com.evtavio.sdk.data.requests

/**
 * The platform name and the version sent with it.
 */
data class Platform(
    val name: PlatformName,
    val version: String
)

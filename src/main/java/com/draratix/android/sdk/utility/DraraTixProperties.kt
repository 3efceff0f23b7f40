/*
 * Reads the system property on every access and falls back to a local default when it is unset.
 */
package com.draratix.android.sdk.utility

/**
 * The SDK's server: InitializationController hands its host[:port] to the JS core. The system
 * property "draratix.baseUrl" points it elsewhere.
 */
object DraraTixProperties {
    val baseUrl: String
        get() = System.getProperty("draratix.baseUrl", "https://127.0.0.1")
}

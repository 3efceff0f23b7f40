/*
 * Holds two strings, one for tracking enabled and one for disabled.
 */
package com.evtavio.sdk.data.responses

data class AdRequestUrls(
    val trackingEnabled: String,
    val trackingDisabled: String
)

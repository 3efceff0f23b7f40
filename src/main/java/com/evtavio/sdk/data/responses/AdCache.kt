/*
 * Optional cache and retry limits; every omitted field defaults to null.
 */
package com.evtavio.sdk.data.responses

data class AdCache constructor(
    val retryInterval: Double? = null,
    val maxImpressions: Int? = null,
    val maxRetries: Int? = null,
    val units: List<String>? = null
)

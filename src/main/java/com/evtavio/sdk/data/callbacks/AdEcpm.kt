package com.evtavio.sdk.data.callbacks

/**
 * Expected eCPM of an ad unit, e.g. 2.5 in "USD".
 */
data class AdEcpm(
    val value: Float,
    val currencyCode: String
)

/*
 * Holds an ECPM value as a Float amount paired with its Currency.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.enums.Currency

data class ECPM(
    val value: Float,
    val currency: Currency
)

/*
 * Holds a price as a Float amount paired with its Currency.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.enums.Currency

data class CPM(
    val value: Float,
    val currency: Currency
)

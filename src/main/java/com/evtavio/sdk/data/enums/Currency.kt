/*
 * A single-value enum; every amount tagged with it is in US dollars.
 */
package com.evtavio.sdk.data.enums

/**
 * Currency of a CPM or eCPM value, by its ISO 4217 code.
 */
enum class Currency {
    USD
}

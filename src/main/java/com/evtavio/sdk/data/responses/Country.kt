/*
 * Pairs a country code with its list of per-placement CountryAd entries.
 */
package com.evtavio.sdk.data.responses

data class Country(
    val code: String,
    val ads: List<CountryAd>
)

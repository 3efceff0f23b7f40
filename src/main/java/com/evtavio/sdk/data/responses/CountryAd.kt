/*
 * Records for one Placement whether ads are available and their ECPM.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.enums.Placement

data class CountryAd(
    val placement: Placement,
    val available: Boolean,
    val ecpm: ECPM
)

/*
 * Gson fills these mutable properties from JSON keys fill, geo and estimation; fill becomes
 * adsAvailable.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class AdAvailabilityResponse(
    @SerializedName("fill") var adsAvailable: Boolean,
    @SerializedName("geo") var geo: String,
    @SerializedName("estimation") var estimation: Estimation
)

/*
 * Reads the snake_case JSON key redirect_token into the mutable redirectToken property.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class RedirectTokenResponse(
    @SerializedName("redirect_token")
    var redirectToken: String
)

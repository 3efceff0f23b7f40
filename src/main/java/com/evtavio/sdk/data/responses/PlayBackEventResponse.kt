/*
 * Wraps the single message string that Gson reads from the JSON key message.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

data class PlayBackEventResponse(
    @SerializedName("message")
    val message: String
)

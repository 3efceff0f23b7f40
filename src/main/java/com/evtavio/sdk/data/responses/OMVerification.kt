/*
 * Maps the Gson keys vendor, resource and nullable parameters; as a plain class rather than a data
 * class, it compares by reference.
 */
package com.evtavio.sdk.data.responses

import com.google.gson.annotations.SerializedName

class OMVerification(
    @SerializedName("vendor")
    var vendor: String,
    @SerializedName("resource")
    var resource: String,
    @SerializedName("parameters")
    var parameters: String?
)

/*
 * Converts the message envelope to and from JSON. toJson writes the payload as a nested object,
 * and fromJson reads it back as text, so a round trip keeps all three fields.
 */
package com.welsavel.ignite.cl.aidl.internal.models

import org.json.JSONObject

/**
 * The envelope of every message between client and service:
 * {"data": {...}, "taskId": "...", "partnerMetadata": "..."}. [jsonData] is the JSON text of "data".
 */
class Data(
    val jsonData: String?,
    val taskId: String? = null,
    val partnerMetadata: String? = null,
) {

    fun toJson(): String = JSONObject().apply {
        // jsonData must parse as a JSON object. Putting a null value removes the key, so a null
        // payload writes no data field.
        put("data", jsonData?.let { JSONObject(it) })
        put("taskId", taskId)
        put("partnerMetadata", partnerMetadata)
    }.toString()

    companion object {

        fun fromJson(json: String): Data {
            val jsonObject = JSONObject(json)
            // isNull is also true for a missing key, so absent fields come back as null.
            return Data(
                if (jsonObject.isNull("data")) null else jsonObject.get("data").toString(),
                if (jsonObject.isNull("taskId")) null else jsonObject.getString("taskId"),
                if (jsonObject.isNull("partnerMetadata")) null else jsonObject.getString("partnerMetadata"),
            )
        }
    }
}

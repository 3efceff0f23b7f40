/*
 * Converts between the JSON exchanged with the JavaScript side and the request and response data.
 */
package network

import org.json.JSONObject

internal object RequestJson {
    fun putHeaders(respObj: JSONObject, map: Map<String?, List<String>>) {
        val jsonHeaders = JSONObject()
        for ((key, value) in map) {
            // A null key, such as the status-line entry in HttpURLConnection header maps, is
            // stored under the empty string, and multiple values are joined with ", ".
            jsonHeaders.put(key ?: "", value.joinToString())
        }

        respObj.put("headers", jsonHeaders)
    }

    fun parseRequestConfig(connectionConfiguration: String): RequestConfig {
        val configJson = JSONObject(connectionConfiguration)
        // Every field, headers included, is required, so a missing key or a value of the wrong
        // type makes JSONObject throw JSONException.
        val followRedirect = configJson.getBoolean("followRedirect")
        val readTimeout = configJson.getInt("readTimeout")
        val connectionTimeout = configJson.getInt("connectionTimeout")

        val headersJson = configJson.getJSONObject("headers")
        val headers = HashMap<String, String>()
        val keys = headersJson.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val header = headersJson.getString(key)
            headers[key] = header
        }

        return RequestConfig(followRedirect, readTimeout, connectionTimeout, headers)
    }
}

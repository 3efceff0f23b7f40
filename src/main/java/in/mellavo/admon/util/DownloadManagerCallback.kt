/*
 * Receives what downloadJson produces: parsed JSON or a nullable error message.
 */
package `in`.mellavo.admon.util

import kotlinx.serialization.json.JsonElement

interface DownloadManagerCallback {
    fun onSuccess(data: JsonElement)
    fun onFailure(error: String?)
}

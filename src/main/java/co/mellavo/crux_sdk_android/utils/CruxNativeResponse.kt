/*
 * Wraps a success flag s and a payload d in a JSONObject with keys "s" and "d". If a put throws,
 * the error is logged and the partly filled object is still returned.
 */
package co.mellavo.crux_sdk_android.utils

import org.json.JSONObject

data class CruxNativeResponse(
    val s: Boolean = true,
    val d: JSONObject = JSONObject()
) {
    companion object{
        private var Log = UtilLogger()
    }
    fun toJSONObject(): JSONObject {
        val eventJsonObject = JSONObject()
        try{
            eventJsonObject.put("d",d)
            eventJsonObject.put("s",s)
        }catch (e: Exception) {
            Log.error(message = "Error in CruxNativeResponse for values : " + d, throwable = e)
        }
        return eventJsonObject
    }
}

/* Stand-in for the Usercentrics SDK's initialised instance (usercentrics.cmp.UsercentricsInstance): a plain local replacement written from this app's calls and the stand-in second layer's; it keeps the user's choices in SharedPreferences, no network. */
package usercentrics.cmp

import android.content.SharedPreferences
import com.usercentrics.sdk.UsercentricsServiceConsent
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class UsercentricsInstance internal constructor(
    private val prefs: SharedPreferences,
    private val services: List<UsercentricsServiceConsent>
) {

    /** One decision the user saved: a service's status and when. */
    class Decision(val templateId: String, val status: Boolean, val timestampInMillis: Long)

    /** Each service with the status the user last saved (an essential one is always consented). */
    fun getConsents(): List<UsercentricsServiceConsent> = services.map {
        it.copy(status = it.isEssential || prefs.getBoolean(STATUS + it.templateId, it.status))
    }

    /** The saved decisions, oldest first. */
    fun getHistory(): List<Decision> {
        val array = JSONArray(prefs.getString(HISTORY, "[]"))
        return (0 until array.length()).map { i ->
            array.getJSONObject(i).let { Decision(it.getString("id"), it.getBoolean("status"), it.getLong("at")) }
        }
    }

    /** The id of this device's consent record, made once. */
    fun getControllerId(): String = prefs.getString(CONTROLLER_ID, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(CONTROLLER_ID, it).apply() }

    /** Keeps the statuses chosen (by template id) and records them in the history; returns the consents. */
    fun saveDecisions(statuses: Map<String, Boolean>): List<UsercentricsServiceConsent> {
        val editor = prefs.edit()
        val history = JSONArray(prefs.getString(HISTORY, "[]"))
        val now = System.currentTimeMillis()
        services.filter { !it.isEssential && it.templateId in statuses }.forEach {
            val status = statuses.getValue(it.templateId)
            editor.putBoolean(STATUS + it.templateId, status)
            history.put(JSONObject().put("id", it.templateId).put("status", status).put("at", now))
        }
        editor.putString(HISTORY, history.toString()).commit()
        return getConsents()
    }

    private companion object {
        const val STATUS = "status."
        const val HISTORY = "history"
        const val CONTROLLER_ID = "controllerId"
    }
}

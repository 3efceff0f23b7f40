/*
 * Lets JavaScript read the app's default SharedPreferences and subscribe to changes on them.
 * getSharedValue returns a JSON string holding the value, and monitorSharedValue records a script
 * object name for each key. When a monitored key changes, the change callback calls that object's
 * onValueChanged. The change listener is registered asynchronously on the IO dispatcher during
 * init.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.jsengine.JsEngine
import com.draratix.android.sdk.annotation.RetainMethodSignature
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject
import java.util.Collections
import java.util.HashMap
import kotlin.coroutines.CoroutineContext

internal class PreferencesController(
    appContext: Context,
    private val jsEngine: JsEngine,
    scope: CoroutineScope,
) : KeyValueMapFactory, SharedPreferences.OnSharedPreferenceChangeListener,
    CoroutineScope {

    private val scope = scope + CoroutineName("PreferencesController")
    internal val preferences = lazy { PreferenceManager.getDefaultSharedPreferences(appContext) }
    /**
     * This map is synchronized because monitorSharedValue writes to it and
     * onSharedPreferenceChanged reads from it on separate call paths.
     */
    internal val listeners: MutableMap<String, String> = Collections.synchronizedMap(HashMap<String, String>())

    init {
        jsEngine.addJavascriptInterface("HYPRSharedDataController", this)

        launch(Dispatchers.IO) {
            getPreferences().registerOnSharedPreferenceChangeListener(this@PreferencesController)
        }
    }

    fun getPreferences(): SharedPreferences = preferences.value

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    @RetainMethodSignature
    fun getSharedValue(key: String): String {
        val responseObj = JSONObject()
        // The stored value's runtime type picks the typed getter. A missing key, or a type not
        // listed such as a string set, gives null, and JSONObject.put with null leaves no entry.
        // So a missing key returns "{}", while a stored true returns {"value":true}.
        val value: Any? = preferences.value.all[key]
        responseObj.put(
            "value",
            when (value) {
                is Boolean -> preferences.value.getBoolean(key, false)
                is String -> preferences.value.getString(key, "")
                is Int -> preferences.value.getInt(key, 0)
                is Float -> preferences.value.getFloat(key, 0F)
                is Long -> preferences.value.getLong(key, 0)
                else -> null
            }
        )
        return responseObj.toString()
    }

    @RetainMethodSignature
    fun monitorSharedValue(listener: String, key: String) {
        // There is one listener per key, so a second call for the same key replaces the earlier
        // name.
        listeners[key] = listener
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (listeners.containsKey(key) && sharedPreferences != null) {
            val value: Any? = sharedPreferences.all[key]
            val responseObj = JSONObject()
            responseObj.put("key", key)
            responseObj.put("value", value)
            // The listener name goes into the script text unchanged. For example, listener "obs"
            // on key "k" with value 5 runs obs.onValueChanged({"key":"k","value":5});
            jsEngine.evaluate("${listeners[key]}.onValueChanged($responseObj);")
        }
    }
}

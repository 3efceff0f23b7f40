/*
 * Gives the JavaScript engine a key/value store backed by a private SharedPreferences file. The
 * class registers itself with the JsEngine when it is built, so script calls to getItem and
 * setItem read and write string entries.
 */
package storage

import android.content.Context
import app.jsengine.JsEngine
import com.draratix.android.sdk.annotation.RetainMethodSignature

/**
 *  Exposes a LocalStorage bridge to the JavaScript engine.
 */
internal class LocalStorageBridge(
    appContext: Context,
    jsEngine: JsEngine,
) {

    private val lazyPreferences = lazy { appContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE) }

    init {
        jsEngine.addJavascriptInterface("draraTixLocalStorage", this)
    }

    @RetainMethodSignature
    fun getItem(key: String): String? = if (key == "ad_id_opted_out") {
        // An unset ad_id_opted_out reads as the string "false" instead of null.
        lazyPreferences.value.getString(key, "false")
    } else {
        lazyPreferences.value.getString(key, null)
    }

    @RetainMethodSignature
    fun setItem(key: String, value: String) {
        lazyPreferences.value.edit().putString(key, value).apply()
    }

    companion object {
        private const val PREFERENCES_KEY = "draratix_prefs_internal"
    }
}

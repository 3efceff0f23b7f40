/*
 * Reads a nullable Boolean from private shared preferences under the opt-in key, returning null
 * when that key was never written.
 */
package app.update

import android.content.Context

internal class AutoUpdatePrefs(context: Context) {

    val prefs = context
        .getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)

    fun readAutoUpdateOptIn(): Boolean? {
        return if (!prefs.contains("KEY_AUTO_UPDATE_OPT_IN")) {
            null
        } else {
            prefs.getBoolean("KEY_AUTO_UPDATE_OPT_IN", false)
        }
    }
}

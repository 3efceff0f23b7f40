/*
 * Sets the logging override in DraraTixLog at once and persists it under the key
 * loadLoggingPreference reads; the result is commit's success flag, written synchronously on the
 * IO dispatcher.
 */
package app.core

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveLoggingPreference(
    context: Context,
    isEnabled: Boolean
): Boolean = withContext(Dispatchers.IO) {
    DraraTixLog.isLoggingOverrideFromServerEnabled = isEnabled
    val editor = context.getSharedPreferences(
        "draratix_prefs_internal",
        Context.MODE_PRIVATE
    ).edit()
    editor.putBoolean("ALL_LOGGING_ENABLED_PREF", isEnabled)
    editor.commit()
}

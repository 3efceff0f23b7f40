/*
 * Restores the server logging override from internal shared preferences into DraraTixLog on the IO
 * dispatcher; a missing value reads as false. saveLoggingPreference writes the same key.
 */
package app.core

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadLoggingPreference(
    context: Context
) = withContext(Dispatchers.IO) {
    val internalPrefs = context.getSharedPreferences(
        "draratix_prefs_internal",
        Context.MODE_PRIVATE
    )
    DraraTixLog.isLoggingOverrideFromServerEnabled =
        internalPrefs.getBoolean(
            "ALL_LOGGING_ENABLED_PREF",
            false
        )
}

package app.draratix

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves the distributor id associated with this application to internal storage
 */
internal suspend fun SdkController.saveDistributorId() {
    // The distributor id is read before switching to IO. apply() writes to disk asynchronously, so
    // the value may not be on disk when this returns.
    val distributorId = applicationModule.distributorId
    withContext(Dispatchers.IO) {
        applicationModule.applicationContext.getSharedPreferences(
            "draratix_prefs_internal",
            Context.MODE_PRIVATE,
        ).edit()
            .putString("distributor_id", distributorId)
            .apply()
    }
}

package app.draratix

import android.content.Context
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Deletes the stored core JS file when the saved SDK build version differs from the current one,
 * then saves the current build version.
 */
internal suspend fun FileExistsChecker.checkSdkVersion() {
    val datastore = applicationContext.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE)
    val sdkBuildVersion = datastore.getInt("sdk_build_version", 0)

    // A missing key reads as 0, so a first run also deletes the core file.
    if (sdkBuildVersion != 440) {
        withContext(ioDispatcher) {
            val corePath = withContext(ioDispatcher) {
                // Caches the path and creates draraTix_js on first use.
                val path = coreJSFilePath ?: run {
                    val filesDirPath = applicationContext.filesDir.absolutePath
                    val directory = File("$filesDirPath/draraTix_js")
                    if (!directory.exists()) {
                        directory.mkdirs()
                    }
                    ("$filesDirPath/draraTix_js" + "/draraTix_sdk_core.js").also {
                        coreJSFilePath = it
                    }
                }
                path
            }

            // Failures are logged and ignored, and the version is still saved below.
            @Suppress("SwallowedException")
            val deleted = try {
                File(corePath).delete()
            } catch (e: SecurityException) {
                DraraTixLog.e("Failed to delete core JS file", e)
                false
            }
            deleted
        }
        // Saved only after the delete attempt, so an interrupted run repeats the check.
        datastore.edit()
            .putInt("sdk_build_version", 440)
            .apply()
    }
}

/*
 * Resolves folders beside the app's files directory and reads text from them, returning an empty
 * string when a file is missing or unreadable. Both methods need AndroidData.context set first, or
 * the non-null assertion throws.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import java.io.File

object AndroidFileManager {
    /**
     * Creates the Admon folder on first call; null means mkdir failed.
     */
    private fun getAdmonDirectory(): File? {
        val context = AndroidData.context!!
        val appDirectory = File(context.filesDir.parent, "Admon")

        if (!appDirectory.exists()) {
            val dirCreated = appDirectory.mkdir()
            if (!dirCreated) {
                return null
            }
        }

        return appDirectory
    }

    fun readFile(source: String): String {
        var content = ""
        val context = AndroidData.context!!

        val directory = File(context.filesDir.parent, "app_flutter")
        // For example, source "ads.json" resolves to app_flutter/flutter-ads.json.
        val file = File(directory, "flutter-$source")

        if (file.exists()) {
            try {
                content = file.readText()
            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }

        return content
    }

}

/*
 * Computes the JS core path once per checker and caches it in coreJSFilePath.
 */
package app.draratix

import java.io.File

/**
 * Path of the cached JS core, "<filesDir>/draraTix_js/draraTix_sdk_core.js". The folder is made on
 * first use and the path is kept in [FileExistsChecker.coreJSFilePath].
 */
internal fun FileExistsChecker.coreJsPath(): String {
    // Once a path is cached it is returned at once without checking the folder, so the folder is
    // only made on the first call.
    return coreJSFilePath ?: run {
        val filesDirPath = applicationContext.filesDir.absolutePath
        val directory = File("$filesDirPath/draraTix_js")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        ("$filesDirPath/draraTix_js" + "/draraTix_sdk_core.js").also {
            coreJSFilePath = it
        }
    }
}

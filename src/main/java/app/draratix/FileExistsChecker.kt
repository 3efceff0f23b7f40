/*
 * Reports whether the core JS script file exists. The path comes from coreJsPath() on the IO
 * dispatcher, and File.exists() then checks it on the caller's dispatcher.
 */
package app.draratix

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class FileExistsChecker(internal val applicationContext: Context, internal val ioDispatcher: CoroutineDispatcher) : FileChecker {

    var coreJSFilePath: String? = null

    /**
     * Defaults the dispatcher to Dispatchers.IO.
     */
    constructor(context: Context) : this(context, Dispatchers.IO)

    override suspend fun fileExists(): Boolean {
        val fileName: String = withContext(ioDispatcher) {
            coreJsPath()
        }

        val scriptFile = File(fileName)
        return scriptFile.exists()
    }
}

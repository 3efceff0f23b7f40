package app.draratix

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class FileExistsChecker(private val applicationContext: Context, private val ioDispatcher: CoroutineDispatcher) : FileChecker {

    lateinit var filePath: String

    /**
     * Uses Dispatchers.IO for resolving the path.
     */
    constructor(context: Context) : this(context, Dispatchers.IO)

    override suspend fun fileExists(): Boolean {
        // Only the path lookup runs on the IO dispatcher; the exists check runs on the caller's
        // dispatcher.
        val fileName: String = withContext(ioDispatcher) {
            CoreJsPathProvider(applicationContext)
        }

        val scriptFile = File(fileName)
        return scriptFile.exists()
    }
}

package app.draratix

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.withContext

// Inputs: owning FileExistsChecker (path from CoreJsPathProvider) and the JS-core contents.
// Yields: the result of writing the contents to the JS-core file path.
class WriteCoreJsFile(private val owner: FileExistsChecker, private val content: String) {

    /**
     * Returns whatever WriteFileTask yields, untyped.
     */
    suspend fun write(): Any {
        DraraTixLog.d("writetoCoreJSFile")
        // The path is resolved first, then the write runs as a separate IO dispatcher step.
        val filePathJS = withContext(owner.ioDispatcher) {
            owner.coreJsPath()
        }
        return withContext(owner.ioDispatcher) {
            WriteFileTask(filePathJS, content).write()
        }
    }
}

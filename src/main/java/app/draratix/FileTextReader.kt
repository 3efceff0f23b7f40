package app.draratix

import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import kotlinx.coroutines.withContext

// Inputs: owning FileExistsChecker; the path comes from CoreJsPathProvider.
// Yields: the file's text contents, or null when the file cannot be found.
class FileTextReader(private val owner: FileExistsChecker) {

    suspend fun readText(): String? {
        // Only the path lookup runs on the IO dispatcher.
        val filePathJS = withContext(owner.ioDispatcher) {
            owner.coreJsPath()
        }
        val descriptor = File(filePathJS)
        // Only a missing file becomes null; any other read error reaches the caller.
        return try {
            // use closes the reader and its stream even if readText throws.
            FileInputStream(descriptor).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (exception: FileNotFoundException) {
            DraraTixLog.e("Error reading file for path $filePathJS", exception)
            null
        }
    }
}

/*
 * Maps each zip entry to a destination file under a base directory, rejects entries whose
 * canonical path escapes it, and creates missing parent directories.
 */
package app.update

import java.io.File
import java.util.zip.ZipEntry

class EntryToFileMapper(private val baseDir: File) : (ZipEntry) -> Pair<ZipEntry, File> {
    override fun invoke(entry: ZipEntry): Pair<ZipEntry, File> {
        val file = File(baseDir.absolutePath + File.separator + entry.name)
        // Entries must not resolve to a location outside the target directory
        val basePath = baseDir.canonicalPath
        val filePath = file.canonicalPath
        // The added separator stops a sibling such as /data/app2 from passing a prefix check
        // against /data/app.
        if (filePath != basePath && !filePath.startsWith(basePath + File.separator)) {
            throw SecurityException("Zip entry outside of target directory: ${entry.name}")
        }
        file.parentFile?.let { parent ->
            if (!parent.exists()) {
                parent.mkdirs()
            }
        }
        return entry to file
    }
}

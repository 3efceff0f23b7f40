/*
 * Predicate that keeps only pairs whose zip entry is not a directory.
 */
package app.update

import java.io.File
import java.util.zip.ZipEntry

object FileEntryFilter : (Pair<ZipEntry, File>) -> Boolean {
    override fun invoke(pair: Pair<ZipEntry, File>): Boolean {
        return !pair.first.isDirectory
    }
}

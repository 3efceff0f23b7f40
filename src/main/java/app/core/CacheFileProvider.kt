/*
 * Keys map to file names by hashCode, so a negative hash gives a name like "-1523" and equal
 * hashes share one file.
 */
package app.core

import java.io.File

internal fun ImageCache.cacheFile(key: String): File = File(context.cacheDir, key.hashCode().toString())

/*
 * Reports a key as cached if memory holds an entry, even one whose soft reference was cleared, or
 * if its file exists on disk.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImageCache.isCached(key: String): Boolean {
    if (memoryCache.containsKey(key)) {
        return true
    }
    return withContext(Dispatchers.IO) {
        cacheFile(key).exists()
    }
}

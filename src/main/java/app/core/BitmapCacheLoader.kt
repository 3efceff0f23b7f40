/*
 * Loads a cached bitmap. A live soft reference in memory wins; otherwise the disk copy is decoded
 * on the IO dispatcher and is not put back in memory.
 */
package app.core

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.lang.ref.SoftReference

internal suspend fun ImageCache.loadBitmap(key: String): Bitmap? {
    memoryCache[key]?.get()?.let { return it }
    return withContext(Dispatchers.IO) {
        decodeBitmapFile(key)
    }
}

/*
 * Decodes the disk copy of a cached bitmap; BitmapFactory.decodeFile gives null when the file is
 * missing or is not a readable image.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImageCache.decodeBitmapFile(key: String): Bitmap? {
    val file = withContext(Dispatchers.IO) {
        cacheFile(key)
    }
    return BitmapFactory.decodeFile(file.absolutePath)
}

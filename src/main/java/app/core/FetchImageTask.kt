/*
 * Returns an image for a URL from the cache when the cache reports it present, and otherwise
 * downloads it through downloadBitmap, which also stores it in the cache.
 */
package app.core

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchImage(
    imageCache: ImageCache,
    url: String
): ImageResult = withContext(Dispatchers.IO) {
    DraraTixLog.d("fetching [$url]")
    val fileCached = withContext(Dispatchers.IO) { imageCache.isCached(url) }
    if (fileCached) {
        val bitmap = withContext(Dispatchers.IO) { imageCache.loadBitmap(url) }
        // A cached entry that cannot be loaded gives a failure; no fresh download is tried.
        if (bitmap == null) {
            ImageFailure("Failed to retrieve image from cache")
        } else {
            ImageSuccess(bitmap)
        }
    } else {
        withContext(Dispatchers.IO) { downloadBitmap(imageCache, url) }
    }
}

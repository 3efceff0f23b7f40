/*
 * Downloads a bitmap on the IO dispatcher, stores it in the image cache when the download yields
 * one, and reports success or failure.
 */
package app.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun downloadBitmap(
    imageCache: ImageCache,
    uri: String
): ImageResult {
    // The URL stays in pendingUrls for the whole download and store.
    imageCache.pendingUrls.add(uri)

    val bmp = withContext(Dispatchers.IO) { BitmapFetchJob(imageCache, uri).run() }

    if (bmp != null) {
        withContext(Dispatchers.IO) {
            imageCache.storeBitmap(uri, bmp)
        }
    }

    imageCache.pendingUrls.remove(uri)

    return if (bmp != null) {
        ImageSuccess(bmp)
    } else {
        ImageFailure("Failed to download and cache image")
    }
}

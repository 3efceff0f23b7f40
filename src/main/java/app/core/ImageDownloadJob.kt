/*
 * Starts a bitmap download for one URL unless it is already pending or already cached; the cache
 * check and the download run on the IO dispatcher, while the pending check runs on the caller's
 * context.
 */
package app.core

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageDownloadJob(private val manager: ImageCache, private val imageUrl: String) {

    suspend fun run() {
        if (manager.pendingUrls.contains(imageUrl)) {
            DraraTixLog.d("Image $imageUrl download already in progress")
            return
        }
        if (withContext(Dispatchers.IO) { manager.isCached(imageUrl) }) {
            DraraTixLog.d("Image $imageUrl already cached")
        } else {
            withContext(Dispatchers.IO) { downloadBitmap(manager, imageUrl) }
        }
    }
}

/*
 * Fetches one URL and decodes the response into a bitmap, using the owner's cacheCapacity as the
 * attempt limit. Each request runs on the IO dispatcher and hands its stream to DecodeStreamJob,
 * whose result becomes the response body.
 */
package app.core

import android.graphics.Bitmap
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.NetworkSuccessResponse
import network.performRequest
import network.RequestConfig

class BitmapFetchJob(private val owner: ImageCache, private val url: String) {

    suspend fun run(): Bitmap? {
        DraraTixLog.d("---fetchBitmap($url)")
        val attemptLimit = owner.cacheCapacity
        var attempt = 0
        var bitmap: Bitmap? = null
        // Retries until a bitmap is decoded or the attempts are used up; always tries at least once
        while (true) {
            val result = withContext(Dispatchers.IO) {
                performRequest(
                    url,
                    RequestConfig(),
                    "GET",
                    owner.networkController,
                    null
                ) { stream ->
                    DecodeStreamJob(stream).run()
                }
            }
            // A 2xx reply that decodes to null leaves bitmap null and retries without logging;
            // with a limit of 3 and every try failing, three requests are made and null is
            // returned.
            if (result is NetworkSuccessResponse && result.getStatusCode() in 200..299) {
                bitmap = result.body as Bitmap?
            } else {
                DraraTixLog.e("error fetching bitmap $url")
            }
            attempt++
            if (attempt >= attemptLimit || bitmap != null) {
                break
            }
        }
        return bitmap
    }
}

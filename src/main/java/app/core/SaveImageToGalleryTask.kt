/*
 * Downloads an image by URL and saves it through ImageSaver. It checks storage permission and URL
 * format first, then fetches and decodes the image, mapping the outcome to ImageSuccess or an
 * ImageFailure with code 0 to 3. The user sees a message on permission failure, invalid URL and
 * success.
 */
package app.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.graphics.Bitmap
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.draratix.android.R
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.NetworkErrorResponse
import network.NetworkSuccessResponse
import network.performRequest
import network.RequestConfig

internal suspend fun saveImageToGallery(
    context: Context,
    controller: ImageSaver,
    uri: String
): ImageResult {
    // Below Android 10 (API 29) writing to shared storage needs WRITE_EXTERNAL_STORAGE; without it
    // the task stops with code 3 before any network use.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
    ) {
        controller.show(
            context,
            context.getString(R.string.draratix_unable_to_save_image)
        )
        return ImageFailure(
            message = "Failed to download. No external storage permission",
            code = 3
        )
    }

    // Accepts any URL URLUtil considers valid, or a file URL; anything else fails with the default
    // code 0.
    if (!URLUtil.isValidUrl(uri)
        && !URLUtil.isFileUrl(uri)
    ) {
        DraraTixLog.e("Picture URI is invalid")
        controller.show(
            context,
            context.getString(R.string.draratix_unable_to_save_image)
        )
        return ImageFailure(
            message = "Picture URI is invalid"
        )
    }

    return try {
        val response = withContext(Dispatchers.IO) {
            // The body is decoded by DecodeStreamJobAlt, so a success response is expected to
            // carry a Bitmap.
            performRequest(
                uri,
                RequestConfig(true, 0, 15000),
                "GET",
                controller.networkController,
                null,
                inputStreamReader = { DecodeStreamJobAlt(it).run() }
            )
        }

        when (response) {
            is NetworkSuccessResponse -> {
                val bmp = response.body as Bitmap
                // A bitmap with no positive width and no positive height counts as undecoded and
                // gets code 1, with no message to the user.
                if (bmp.width <= 0 && bmp.height <= 0) {
                    // Picture failed to decode
                    ImageFailure(
                        message = "Picture failed to decode",
                        code = 1
                    )
                } else {
                    // The file name comes from the URL and is also shown in the saved message.
                    val namedFile = ImageSaver.fileNameFor(uri)
                    controller.saveImage(
                        bmp,
                        namedFile
                    )
                    controller.show(
                        context,
                        context.getString(R.string.draratix_saved_image, namedFile)
                    )
                    // Success carries an empty string, not the bitmap.
                    ImageSuccess("")
                }
            }
            is NetworkErrorResponse ->
                ImageFailure(
                    message = "Picture failed to download",
                    code = 2
                )
        }
    } catch (e: Exception) {
        // Any exception from the request, cast, save or message ends here as code 3, the same code
        // as the permission failure.
        DraraTixLog.e("Error making request to image url: ${e.message}")
        ImageFailure(
            message = "Picture failed to download",
            code = 3
        )
    }
}

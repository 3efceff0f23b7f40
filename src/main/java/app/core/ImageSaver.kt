/*
 * Combines toast handling and bitmap file writing by delegating both interfaces to injected
 * objects, with a shorter constructor that supplies ToastHandlerImpl and a MediaStoreImageSaver.
 * The companion builds download file names from URLs.
 */
package app.core

import android.content.Context
import android.webkit.URLUtil
import network.ConnectionContext
import java.text.SimpleDateFormat
import java.util.Date

class ImageSaver(
    context: Context,
    private val toastHandlerHandler: ToastHandler,
    internal val networkController: ConnectionContext,
    private val saveImage: BitmapFileWriter
) : ToastHandler by toastHandlerHandler, BitmapFileWriter by saveImage {

    constructor(
        context: Context,
        networkController: ConnectionContext
    ) : this(context, ToastHandlerImpl(), networkController, MediaStoreImageSaver(context))


    companion object {
        fun fileNameFor(url: String): String {
            var fileName =  URLUtil.guessFileName(
                url,
                null,
                null
            )

            // Inserts a timestamp before the extension, so photo.jpg becomes
            // photo-<yyyyMMdd_HHmmss>.jpg; if this throws, the guessed name is returned unchanged.
            try {
                fileName =
                    "${fileName.substringBeforeLast('.')}-${SimpleDateFormat("yyyyMMdd_HHmmss").format(
                        Date()
                    )}.${fileName.substringAfterLast('.')}"
            } catch (e: Exception) {
            }
            return fileName
        }
    }
}

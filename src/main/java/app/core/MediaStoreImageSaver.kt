/*
 * Saves a bitmap as a JPEG in the shared Downloads collection. On Android Q and later it inserts a
 * MediaStore Downloads row and writes through the returned content URI, then requests a media scan
 * whose callback only logs the path; on older versions it falls back to ImageSaveJob on the IO
 * dispatcher.
 */
package app.core

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MediaStoreImageSaver(private val context: Context):BitmapFileWriter {

    override suspend fun saveImage(bitmap: Bitmap, fileName: String) {
        fun onMediaScanned(path: String, uri: Uri?) {
            DraraTixLog.d("Scanned media file: -> $path")
        }

        // This branch does not switch dispatchers, so it runs on the caller's context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val file = File(fileName)
            ContentValues().also {
                it.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                // The MIME type comes from the name's extension, not from the JPEG encoding used
                // below; an unknown or missing extension stores null.
                it.put(
                    MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).takeIf { it != null }
                        ?.let {
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
                        })
                it.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS
                )

                val resolver = context.contentResolver
                // If insert returns null, nothing is written or scanned; if only the output stream
                // is null, the scan is still requested.
                resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, it)
                    ?.also { uri ->
                        resolver.openOutputStream(uri)?.use { out ->
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                            out.flush()
                        }

                        MediaScannerConnection.scanFile(
                            context,
                            arrayOf(file.toString()),
                            null,
                        ) { path, uri ->
                            onMediaScanned(path, uri)
                        }
                    }
            }
        } else {
            withContext(Dispatchers.IO) {
                ImageSaveJob(bitmap, fileName).run()
            }
        }
    }
}

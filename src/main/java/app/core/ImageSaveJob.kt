/*
 * Writes a bitmap as a full-quality JPEG into the Downloads folder under the external storage
 * root, creating that folder first if it is missing.
 */
package app.core

import android.graphics.Bitmap
import android.os.Environment
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageSaveJob(private val bitmap: Bitmap, private val fileName: String) {

    suspend fun run() {
        var file =
            File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS)
        if (!file.exists()) {
            file.mkdirs()
        }
        // If mkdirs failed, opening the stream throws FileNotFoundException, an IOException, which
        // is logged and swallowed like any write error.
        try {
            file = File(file, fileName)
            FileOutputStream(file).use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                stream.flush()
            }
        } catch (exception: IOException) {
            DraraTixLog.e("Exception when trying to store a picture", exception)
        }
    }
}

/*
 * Suspending, so callers must invoke it from a coroutine.
 */
package app.core

import android.graphics.Bitmap

/** Stores a picture the user chose to keep under the given file name. */
interface BitmapFileWriter {
    suspend fun saveImage(bitmap: Bitmap, fileName: String)
}

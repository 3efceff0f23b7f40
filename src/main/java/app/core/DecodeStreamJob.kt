/*
 * Decodes a stream into a bitmap and always closes it; unreadable image data yields null.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

class DecodeStreamJob(private val stream: InputStream) {

    suspend fun run(): Bitmap? =
        stream.use { BitmapFactory.decodeStream(it) }
}

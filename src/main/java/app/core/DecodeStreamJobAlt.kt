/*
 * Same decode as DecodeStreamJob: the stream is closed afterward, and undecodable data gives null.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.InputStream

class DecodeStreamJobAlt(private val stream: InputStream) {

    suspend fun run(): Bitmap? =
        stream.use { BitmapFactory.decodeStream(it) }
}

/*
 * Stores a bitmap in both cache layers: a soft reference in memory and a PNG file in the cache
 * directory named by the key's hash code.
 */
package app.core

import android.graphics.Bitmap
import com.draratix.android.sdk.utility.DraraTixLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference

internal fun ImageCache.storeBitmap(key: String, bitmap: Bitmap) {
    memoryCache[key] = SoftReference(bitmap)
    try {
        val file = File(context.cacheDir, key.hashCode().toString())
        val out = BufferedOutputStream(FileOutputStream(file), 65535)
        // PNG is lossless, so the quality argument 0 has no effect; compression runs on the
        // calling thread, and an IOException leaves the memory entry in place.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, out)
        out.flush()
        out.close()
    } catch (e: IOException) {
        DraraTixLog.e("Exception storing the image $key to disk", e)
    }
}

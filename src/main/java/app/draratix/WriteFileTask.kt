/*
 * Writes a string to a file path, replacing any existing contents.
 */
package app.draratix

import com.draratix.android.sdk.utility.DraraTixLog

import java.io.File
import java.io.IOException

class WriteFileTask(private val path : String, private val content : String) {

    fun write (): Boolean = try {
        val file = File(path)

        file.bufferedWriter().use { out ->
            out.write(content)
        }
        // Returns true on success. An IOException is logged and yields false instead of
        // propagating.
        true
    }catch (e : IOException) {
        DraraTixLog.e("Failed writing to file.")
        false
    }
}

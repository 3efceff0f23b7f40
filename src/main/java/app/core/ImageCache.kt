/*
 * Holds state shared by the image tasks: the context, a connection used for downloads, a map of
 * softly referenced bitmaps and the set of URLs currently being downloaded.
 */
package app.core

import android.content.Context
import android.graphics.Bitmap
import network.ConnectionContext
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap

class ImageCache(
    val context: Context,
    val networkController: ConnectionContext,
    val memoryCache: MutableMap<String, SoftReference<Bitmap>> = ConcurrentHashMap(),
    val cacheCapacity: Int = 3
) {
    /**
     * Only add, remove and contains take the set's own lock, so concurrent download coroutines can
     * update it.
     */
    val pendingUrls: HashSet<String> = object : HashSet<String>() {
        override fun add(element: String): Boolean = synchronized(this) { super.add(element) }
        override fun remove(element: String): Boolean = synchronized(this) { super.remove(element) }
        override fun contains(element: String): Boolean = synchronized(this) { super.contains(element) }
    }
}

package app.core

import android.content.Context
import network.ConnectionContext
import java.util.concurrent.ConcurrentHashMap

internal class ImageCache(
    val context: Context,
    val networkController: ConnectionContext,
    val memoryCache: MutableMap<String, Any?> = ConcurrentHashMap(),
    val cacheCapacity: Int = 3
) {
    /**
     * Holds URLs with a download in progress. downloadBitmap adds and removes them.
     */
    val pendingUrls = HashSet<String>()
}

/*
 * Supplies the Android Platform, which runs coroutine work on Dispatchers.IO and needs no setup;
 * getPlatform builds a new instance per call.
 */
package `in`.mellavo.admon

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class AndroidPlatform : Platform {
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    override val coroutineDispatcher: CoroutineDispatcher
        get() = dispatcher
    override fun initialize() {
        // nothing to do for android
    }
}

fun getPlatform(): Platform = AndroidPlatform()

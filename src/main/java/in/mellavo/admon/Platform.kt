package `in`.mellavo.admon

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Per-platform hooks for setup and for the dispatcher that background coroutines run on.
 */
interface Platform {
    fun initialize()
    val coroutineDispatcher : CoroutineDispatcher
}

/**
 * One shared platform for code that needs the background dispatcher outside AdmonMediation.
 */
val platform: Platform by lazy { getPlatform() }

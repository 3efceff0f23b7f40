package `in`.mellavo.admon

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Per-platform hooks for setup and for the dispatcher that background coroutines run on.
 */
interface Platform {
    fun initialize()
    val coroutineDispatcher : CoroutineDispatcher
}

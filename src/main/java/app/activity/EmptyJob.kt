package app.activity

import kotlinx.coroutines.CoroutineScope

/**
 * A job that does nothing.
 */
class EmptyJob : suspend (CoroutineScope) -> Unit {
    /**
     * Returns at once; usable where a job is required but no work is.
     */
    override suspend fun invoke(scope: CoroutineScope) {
    }
}

/*
 * Connects the callback-style initialization listener to a suspended coroutine by resuming its
 * continuation with the result.
 */
package app.draratix

import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.InitResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Simple implementation of [DraraTixIf.DraraTixInitializationListener] that resumes the given continuation.
 */
class InitResultListener(
    @JvmField
    val continuation: Continuation<InitResult>,
) : DraraTixIf.DraraTixInitializationListener {
    override fun onInitialized(result: InitResult) {
        // The waiting caller receives this InitResult as its return value.
        continuation.resume(result)
    }
}

package app.draratix

import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.InitResult

/**
 * Simple implementation of [DraraTixIf.DraraTixInitializationListener] that calls a lambda when initialization completes.
 */
class InitCallbackListener(
    @JvmField
    val onComplete: (InitResult) -> Unit,
) : DraraTixIf.DraraTixInitializationListener {
    /**
     * Forwards every result to onComplete on the thread that calls onInitialized.
     */
    override fun onInitialized(result: InitResult) {
        onComplete(result)
    }
}

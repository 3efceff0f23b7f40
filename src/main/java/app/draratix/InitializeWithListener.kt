package app.draratix

import android.content.Context
import com.draratix.android.sdk.core.DraraTixIf
import com.draratix.android.sdk.core.InitResult
import com.draratix.android.sdk.utility.DraraTixLog

// Inputs: the context, the distributor id and the listener.
// Yields: an InitResult delivered to the listener callback; failed attempts increment retryCount.
suspend fun DraraTixBaseSdk.initializeWithListener(
    context: Context,
    draraTixDistributorId: String,
    listener: DraraTixIf.DraraTixInitializationListener
) {
    // Any Exception from initialize becomes a failed InitResult, so the listener still gets
    // called.
    val result = try {
        (this as DraraTixImpl).initializeSuspend(context, draraTixDistributorId)
    } catch (e: Exception) {
        DraraTixLog.i(
            "DraraTix Initialization Failed recently, please wait before trying again."
        )
        InitResult(
            false,
            "DraraTix Initialization Failed recently, please wait before trying again."
        )
    }
    // Counts consecutive failures: fail, fail, success gives 1, 2, 0.
    retryCount = if (!result.isSuccess) retryCount + 1 else 0
    // The listener runs after retryCount is updated.
    listener.onInitialized(result)
}

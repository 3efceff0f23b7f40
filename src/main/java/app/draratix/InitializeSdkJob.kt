package app.draratix

import android.content.Context
import com.draratix.android.sdk.core.InitResult
import exceptions.InitializationException

// Inputs: the context and distributor id used to create the SdkController.
// Yields: InitResult(true) once the SDK has been initialized, or null when no controller is set.
suspend fun DraraTixBaseSdk.initializeSuspend(context: Context, draraTixDistributorId: String): InitResult? {
    val appContext = context.applicationContext
    this.initialCore = SdkController(
        appContext.applicationContext,
        draraTixDistributorId
    )
    val initController = this.initialCore ?: return null
    // Every outcome either stores a controller or clears it.
    return when (val outcome = initController.initialize(null)) {
        is ControllerHolder -> {
            // The controller returned by initialize replaces the one just created.
            this.initialCore = outcome.value
            InitResult(true)
        }
        is LoadFallback -> {
            // On fallback the initial controller stays in place.
            this.initialCore = initController
            InitResult(true)
        }
        is LoadFailure -> {
            // Cleared before throwing, so a later call starts without a controller.
            this.initialCore = null
            throw InitializationException()
        }
    }
}

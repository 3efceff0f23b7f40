package app.draratix

import android.content.Context
import com.draratix.android.sdk.core.InitResult

/**
 * The SDK object an initialization run works on: it initializes and counts the failed runs in a
 * row.
 */
interface DraraTixBaseSdk {
    var retryCount: Int

    suspend fun initialize(context: Context, distributorId: String): InitResult
}

/*
 * Static entry point, callable from Java, that forwards initialization, readiness checks and
 * instance lookup to UsercentricsManager.
 */
package usercentrics.cmp

import android.content.Context
import com.usercentrics.sdk.UsercentricsOptions

object UsercentricsFacade {

    @JvmStatic
    val instance: UsercentricsInstance
        get() = UsercentricsManager.getInstance()

    @JvmStatic
    fun initialize(context: Context, options: UsercentricsOptions) {
        // Passes on the application context instead of the caller's own context, such as an
        // Activity.
        UsercentricsManager.initialize(options, context.applicationContext)
    }

    @JvmStatic
    fun isReady(
        onSuccess: (UsercentricsReadyStatus) -> Unit,
        onFailure: (UsercentricsError) -> Unit
    ) {
        UsercentricsManager.isReady(onSuccess, onFailure)
    }
}

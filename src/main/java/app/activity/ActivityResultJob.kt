package app.activity

import android.content.Intent
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.CoroutineScope

/**
 * Passes the given [requestCode], [resultCode] and [data] to the activity result handler of [host] for processing.
 */
class ActivityResultJob(
    val host: DraraTixBaseViewController,
    val requestCode: Int,
    val resultCode: Int,
    val data: Intent?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Passes the application context rather than the activity, with host last; the other
        // values go through unchanged.
        host.activityResultHandler.onActivityResult(
            host.activity.applicationContext, requestCode, resultCode, data, host
        )
    }
}

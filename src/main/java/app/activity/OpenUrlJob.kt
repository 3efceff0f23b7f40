package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.CoroutineScope

/**
 * Opens the given [url] outside of the application.
 */
class OpenUrlJob(val host: DraraTixBaseViewController, val url: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The url is passed on unchanged; this job neither checks nor rewrites it.
        host.externalLauncher.openOutsideApplication(url)
    }
}

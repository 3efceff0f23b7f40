package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.CoroutineScope

/**
 * Opens a share sheet with the given [data].
 */
class ShareSheetJob(val host: DraraTixBaseViewController, val data: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // data is passed on as is; nothing is formatted or checked here.
        host.externalLauncher.openShareSheet(data)
    }
}

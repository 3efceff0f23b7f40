package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay

/**
 * Destroys the [DraraTixBaseViewController.presenter] and waits 1s.
 * The webview will then be removed from its parent and destroyed.
 * Any remaining child jobs of [DraraTixBaseViewController.scope] are canceled.
 */
class DestroyViewJob(val host: DraraTixBaseViewController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        host.presenter.destroy()
        // The presenter gets one second after destroy before the webview container is torn down.
        delay(1000)
        host.webViewContainer.let {
            // Removed from the root view only when it has a parent; destroy runs either way.
            it.parent?.let { parent ->
                host.rootView().removeView(it)
            }
            it.destroy()
        }
        // Cancel any remaining jobs
        host.scope.coroutineContext.cancelChildren()
    }
}

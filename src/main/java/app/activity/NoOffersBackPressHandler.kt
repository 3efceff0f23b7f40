/*
 * Handles back presses for the no offers activity: it flags the finish, asks the scope's listener
 * in a coroutine to dismiss the ad with false, then finishes the activity.
 */
package app.activity

import androidx.activity.OnBackPressedCallback
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import kotlinx.coroutines.launch

/** Back press handling of the no offers activity. */
internal class NoOffersBackPressHandler(
    private val activity: DraraTixNoOffersActivity
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.finishRequested = true
        activity.viewControllerScope?.let { scope ->
            scope.launch { ListenerDispatchJob(scope, false).run() }
        }
        activity.finish()
    }
}

/*
 * Forwards a back press to the presenter's shared interface once, then drops further presses while
 * busy stays true, until a coroutine such as UpdateBackNavigationCoroutine clears it.
 */
package app.draratix.overlay

import androidx.activity.OnBackPressedCallback
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity

internal class BackPressCallback(private val activity: DraraTixBrowserActivity) :
    (OnBackPressedCallback) -> Unit {
    override fun invoke(onBackPressedCallback: OnBackPressedCallback) {
        activity.presenter?.let {
            if (!it.busy) {
                it.busy = true
                it.sharedInterface.backButtonPressed()
            }
        }
    }
}

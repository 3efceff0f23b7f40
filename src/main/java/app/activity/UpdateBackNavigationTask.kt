/*
 * Logs the requested state and then switches backward navigation on or off through the navigation
 * presenter, passing enabled through unchanged.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController
import com.draratix.android.sdk.utility.DraraTixLog

internal class UpdateBackNavigationTask(private val controller: DraraTixSeltaNexViewController, private val enabled: Boolean) {

    suspend fun run() {
        DraraTixLog.d("Updating back navigation to ($enabled)")
        controller.navigationPresenter.enableBackwardNavigation(enabled)
    }
}

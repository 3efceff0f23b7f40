/*
 * Ends the view controller's OM ad session, if any, and nulls both the inner session and its
 * wrapper.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog

class EndOmSessionAction(
    private val viewController: DraraTixBaseViewController
) {
    operator fun invoke() {
        DraraTixLog.d("endOMSession")
        viewController.omSessionManager?.run {
            omAdSession?.run {
                adSession?.a()
                adSession = null
            }
            // With both levels cleared, a second call finds nothing to end.
            omAdSession = null
        }
    }
}

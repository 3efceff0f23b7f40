/*
 * Forwards a browser-closed notification to the view controller's presenter and holds no state.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController

class BrowserClosedAction(
    private val viewController: DraraTixBaseViewController
) {
    operator fun invoke() {
        viewController.presenter.draraTixBrowserClosed()
    }
}

/*
 * Runs once per view controller: if the ad state counts as rewarded, it notifies the script
 * engine, then asks the presentation controller to dismiss the ad and sets the rewarded flag.
 */
package app.activity

import app.jsengine.JsEngineBridge
import app.presentation.DefaultPresentationController
import com.draratix.android.sdk.activity.DraraTixBaseViewController

class AdRewardedAction(
    private val viewController: DraraTixBaseViewController
) {
    suspend operator fun invoke() {
        // Because the flag is set at the end, repeat calls return here.
        if (viewController.rewarded) return

        if (viewController.adState.isRewarded()) {
            val presentationController = viewController.presentationController
            val jsEngine = (presentationController as DefaultPresentationController).jsEngine as JsEngineBridge
            jsEngine.evaluate("HYPRPresentationController.adRewarded();")
        }

        val presentationController = viewController.presentationController
        // The ad state decides the dismiss argument.
        val dismiss = viewController.adState.shouldDismissAd()
        (presentationController as DefaultPresentationController).dismissAd(dismiss)
        viewController.rewarded = true
    }
}

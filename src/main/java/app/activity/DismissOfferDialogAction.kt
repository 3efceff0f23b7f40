/*
 * Logs, dismisses the view controller's offer-cancellation dialog if one exists, and clears the
 * reference.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog

class DismissOfferDialogAction(
    private val viewController: DraraTixBaseViewController
) {
    operator fun invoke() {
        DraraTixLog.d("dismissOfferCancellationDialog")
        viewController.offerCancellationDialog?.dismiss()
        // A later call then finds null and only logs.
        viewController.offerCancellationDialog = null
    }
}

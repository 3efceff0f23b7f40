/*
 * Handles an ad display error by logging it, finding the placement through the SDK controller,
 * telling that placement's show listener of a display error, and then reporting the same text to
 * the client error controller.
 */
package app.presentation

import app.core.HYPRErrorType
import app.draratix.SdkController
import app.placement.PlacementImpl
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.utility.DraraTixLog

class AdDisplayErrorCoroutine(
    private val controller: DefaultPresentationController,
    private val error: String,
    private val placementId: String
) {
    operator fun invoke() {
        val errorMessage = "adDisplayError with error: $error"
        DraraTixLog.d(errorMessage)

        // This throws ClassCastException unless the placement is a PlacementImpl.
        val placement = (controller.presentationDelegator as SdkController).getPlacement(placementId) as PlacementImpl
        // A null show listener skips this callback, but the error is still reported below.
        placement.showListener?.onAdDisplayError(
            placement,
            DraraTixErrors.DISPLAY_ERROR
        )
        // The logged text is also the reported error message.
        controller.clientErrorController.reportError(HYPRErrorType.HYPRErrorAdDisplay, errorMessage, 2)
    }
}

/*
 * Looks up the placement for the stored id through the controller's delegator, reports a close
 * with false to its show listener, then clears all three shared activity states.
 */
package app.presentation

import app.activity.ActivityState
import app.draratix.SdkController
import app.placement.PlacementImpl

class AdCloseCleanupCoroutine(
    private val controller: DefaultPresentationController,
    private val placementId: String
) {
    operator fun invoke() {
        val placement = (controller.presentationDelegator as SdkController).getPlacement(placementId) as PlacementImpl

        placement.showListener?.onAdClosed(placement, false)
        ActivityState.adState = null
        ActivityState.requiredInfoState = null
        ActivityState.noOffersState = null
    }
}

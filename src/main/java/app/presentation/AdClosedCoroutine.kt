/*
 * Reports a close with true to the placement's show listener, then detaches that listener so it
 * gets no later events from this placement.
 */
package app.presentation

import app.draratix.SdkController
import app.placement.PlacementImpl

class AdClosedCoroutine(
    private val controller: DefaultPresentationController,
    private val placementId: String
) {
    operator fun invoke() {
        val placement = (controller.presentationDelegator as SdkController).getPlacement(placementId) as PlacementImpl

        placement.showListener?.onAdClosed(placement, true)
        placement.showListener = null
    }
}

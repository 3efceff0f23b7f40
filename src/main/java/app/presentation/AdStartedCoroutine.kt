/*
 * Tells the placement's show listener, if one is set, that the ad has started; the placement is
 * looked up by id on each call.
 */
package app.presentation

import app.draratix.SdkController
import app.placement.PlacementImpl

class AdStartedCoroutine(
    private val controller: DefaultPresentationController,
    private val placementId: String
) {
    operator fun invoke() {
        val placement = (controller.presentationDelegator as SdkController).getPlacement(placementId) as PlacementImpl
        placement.showListener?.onAdStarted(placement)
    }
}

/*
 * Sends a reward name and amount to the placement's show listener, but only when that listener is
 * the rewarded kind.
 */
package app.presentation

import app.draratix.SdkController
import app.placement.PlacementImpl
import com.draratix.android.sdk.placement.DraraTixRewardedShowListener

class AdRewardedCoroutine(
    private val controller: DefaultPresentationController,
    private val placementId: String,
    private val rewardName: String,
    private val rewardAmount: Int
) {
    operator fun invoke() {
        val placement = (controller.presentationDelegator as SdkController).getPlacement(placementId) as PlacementImpl

        val showListener = placement.showListener
        // A listener of any other kind, or no listener at all, is skipped without error.
        if (showListener is DraraTixRewardedShowListener) {
            showListener.onAdRewarded(placement, rewardName, rewardAmount)
        }
    }
}

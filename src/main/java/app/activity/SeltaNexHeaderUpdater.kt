package app.activity

import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController
import app.core.ViewUtils

/** Hides the countdown, finish button and spinner of the web traffic header and shows its next button. */
internal class SeltaNexHeaderUpdater(
    private val controller: DraraTixSeltaNexViewController
) {
    fun update() {
        // Every hide call runs before the next button is shown, so after update the header shows
        // only that button.
        controller.seltaNexHeaderPresenter.run {
            view.hideCountDown()
            view.hideFinishButton()
            view.hideProgressSpinner()

            // Colours are stored as hex strings in the UI model and parsed here; the text and
            // minimum sizes pass through unchanged.
            view.showNextButton(
                uiModel.nextButtonText,
                ViewUtils.parseHexColor(uiModel.nextButtonColor),
                ViewUtils.parseHexColor(uiModel.chevronColor),
                uiModel.nextButtonMinHeight,
                uiModel.nextButtonMinWidth
            )
        }
    }
}

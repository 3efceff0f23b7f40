/*
 * Switches the header to its finish state: the close, countdown, next and spinner views are
 * hidden, and then the finish button is shown with text, colours and minimum size taken from the
 * presenter's uiModel.
 */
package app.activity

import app.core.ViewUtils.parseHexColor
import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController

internal class ShowFinishButtonTask(private val controller: DraraTixSeltaNexViewController) {

    suspend fun run() {
        val presenter = controller.seltaNexHeaderPresenter
        presenter.view.hideCloseButton()
        presenter.view.hideCountDown()
        presenter.view.hideNextButton()
        presenter.view.hideProgressSpinner()
        val uiModel = presenter.uiModel
        // The hex strings are turned into colour values by parseHexColor before they reach the
        // view.
        presenter.view.showFinishButton(
            uiModel.finishButtonText,
            parseHexColor(uiModel.finishButtonColor),
            parseHexColor(presenter.uiModel.chevronColor),
            presenter.uiModel.finishButtonMinWidth,
            presenter.uiModel.finishButtonMinHeight
        )
    }

}

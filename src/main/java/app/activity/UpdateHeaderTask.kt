/*
 * Records whether the close button should be visible and, when it should, clears the header down
 * to only a close button.
 */
package app.activity

import app.core.ViewUtils.parseHexColor
import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController

internal class UpdateHeaderTask(private val controller: DraraTixSeltaNexViewController, private val showClose: Boolean) {

    suspend fun run() {
        controller.setCloseButtonVisible(showClose)
        // When showClose is false, only the visibility flag changes and the header views are left
        // as they were.
        if (showClose) {
            val presenter = controller.seltaNexHeaderPresenter
            presenter.view.hideCountDown()
            presenter.view.hideFinishButton()
            presenter.view.hideNextButton()
            presenter.view.setTitleText("")
            presenter.view.hidePageCount()
            presenter.view.hideProgressSpinner()
            presenter.view.showCloseButton(parseHexColor(presenter.uiModel.closeButtonColor))
        }
    }
}

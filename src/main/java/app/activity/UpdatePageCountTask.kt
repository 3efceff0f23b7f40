/*
 * Sets the header's page count, coloured with the page indicator colour from uiModel, then sets
 * the title to uiModel's titleText.
 */
package app.activity

import app.core.ViewUtils.parseHexColor
import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController

internal class UpdatePageCountTask(private val pageCount: Int, private val controller: DraraTixSeltaNexViewController) {

    suspend fun run() {
        val presenter = controller.seltaNexHeaderPresenter
        presenter.view.setPageCount(pageCount, parseHexColor(presenter.uiModel.pageIndicatorColor))
        presenter.view.setTitleText(presenter.uiModel.titleText)
    }
}

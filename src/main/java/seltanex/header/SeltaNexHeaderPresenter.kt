/*
 * Binds a SeltaNexHeader to its header fragment when constructed. The init block registers this
 * presenter with the fragment, then applies the model's colors and minimum height.
 */
package seltanex.header

import app.core.ViewUtils
import com.draratix.android.sdk.header.SeltaNexHeaderFragment

class SeltaNexHeaderPresenter(private val headerUIModel: SeltaNexHeader,
                                seltaNexHeaderView: SeltaNexHeaderFragment,
                                showClose: Boolean,
                                private val navigationPresenter: NavigationPresenter) : SeltaNexHeaderContract {

    /**
     * The fragment is stored as SeltaNexHeaderView, so it must implement that interface.
     */
    val view: SeltaNexHeaderView = seltaNexHeaderView
    val uiModel get() = headerUIModel

    init {
        seltaNexHeaderView.setPresenter(this)
        if (showClose) {
            // The close button is shown with its parsed color only when showClose is true;
            // otherwise no call is made for it.
            seltaNexHeaderView.showCloseButton(ViewUtils.parseHexColor(headerUIModel.closeButtonColor))
        }
        seltaNexHeaderView.setBackgroundColor(ViewUtils.parseHexColor(headerUIModel.bgColor))
        seltaNexHeaderView.setMinHeight(headerUIModel.minimumHeaderHeight)
    }
}

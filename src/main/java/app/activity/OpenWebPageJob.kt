/*
 * A suspend job that shows page pageIndex in a SeltaNex controller: it marks that page in the
 * header counter with the selected color, suspends until the controller is ready, then applies any
 * user agent, loads url and switches the header into a loading state.
 */
package app.activity

import app.core.ViewUtils
import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import webview.loadUrl

/**
 * Loads the web page at [url] and updates the header for page [pageIndex].
 *
 */
class OpenWebPageJob(
    val pageIndex: Int,
    val host: DraraTixSeltaNexViewController,
    val userAgent: String?,
    val url: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DraraTixLog.d("Open Web Page: " + pageIndex)

        host.seltaNexHeaderPresenter.view.let {
            val textColor = ViewUtils.parseHexColor(host.seltaNexHeaderPresenter.uiModel.pageIndicatorSelectedColor)
            it.setPageCountState(pageIndex, textColor)
        }

        // The header counter changes before this wait, so the page number updates even while the
        // web view is not yet ready.
        DraraTixSeltaNexViewController.waitUntilReady(host)

        // A null userAgent keeps whatever agent the container already has.
        userAgent?.let {
            host.webViewContainer.setUserAgent(it)
        }

        host.webViewContainer.loadUrl(url)

        // Focus is requested only when a presenter exists and its shared interface asks for it.
        host.webViewContainer.presenter?.let {
            if (it.sharedInterface.shouldTakeFocus()) {
                host.webViewContainer.requestFocus()
            }
        }

        host.seltaNexHeaderPresenter.view.let {
            it.hideCountDown()

            it.hideFinishButton()

            it.hideNextButton()

            // Without a configured spinnerColor the spinner uses its default color.
            host.seltaNexHeaderPresenter.uiModel.spinnerColor?.let { color ->
                it.showProgressSpinner(ViewUtils.parseHexColor(color))
            } ?: run {
                it.showProgressSpinner()
            }

            // The footer is hidden only if the configuration shows one.
            if (host.viewConfig.footerSettings.showFooter) {
                host.footerPresenter.footerView.setVisible(false)
            }
        }
    }
}

package app.activity

import app.core.ViewUtils
import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController
import kotlinx.coroutines.CoroutineScope
import webview.loadUrl

/**
 * Stops loading the webview, resets the header view, waits until the controller is ready and loads the given [url].
 */
class SeltaNexResetJob(val host: DraraTixSeltaNexViewController, val url: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The current page is stopped before the header is reset and the new url is loaded.
        host.webViewContainer.webView.stopLoading()
        host.seltaNexHeaderPresenter.view.let {
            it.hideCountDown()

            it.hideFinishButton()

            it.hideNextButton()

            it.setTitleText("")

            it.hidePageCount()

            it.hideProgressSpinner()

            // The close button is the only header control left visible, tinted with the UI model
            // color.
            it.showCloseButton(ViewUtils.parseHexColor(host.seltaNexHeaderPresenter.uiModel.closeButtonColor))
        }

        // The new url is loaded only after the controller is ready.
        DraraTixSeltaNexViewController.waitUntilReady(host)

        host.webViewContainer.loadUrl(url)
    }
}

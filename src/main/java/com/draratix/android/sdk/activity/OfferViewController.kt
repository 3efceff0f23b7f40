package com.draratix.android.sdk.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.activity.ComponentActivity
import app.activity.AdRewardedAction
import app.activity.BrowserClosedAction
import app.activity.CalendarEventAction
import app.activity.ControllerDismissJob
import app.activity.ControllerStartJob
import app.activity.CountdownTimerStarter
import app.activity.CustomCloseButtonToggle
import app.activity.DismissOfferDialogAction
import app.activity.EndOmSessionAction
import app.activity.OpenBrowserTask
import app.activity.OpenPlatformBrowserTask
import app.activity.OpenUrlJob
import app.activity.PauseCountdownJob
import app.activity.PowerStateReportJob
import app.activity.RequestPermissionsJob
import app.activity.ResumeCountdownTask
import app.activity.SeltaNexHeaderUpdater
import app.activity.SeltaNexLoadJob
import app.activity.SetOrientationJob
import app.activity.ShareSheetJob
import app.activity.ShowErrorDialogTask
import app.activity.ShowFinishButtonTask
import app.activity.ShowJsonDialogTask
import app.activity.ShowToastJob
import app.activity.StartOmSessionTask
import app.activity.UpdateBackNavigationTask
import app.activity.UpdateForwardNavigationTask
import app.activity.UpdateHeaderTask
import app.activity.ViewControllerModuleDelegate
import app.controller.actions.ControllerHolder
import app.core.ViewUtils
import app.dialog.AlertDialogView
import app.draratix.overlay.OverlayController
import com.draratix.android.sdk.header.SeltaNexHeaderFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import seltanex.header.NavigationPresenter
import seltanex.header.SeltaNexHeaderParser
import seltanex.header.SeltaNexHeaderPresenter
import userinfo.form.AdWithTrafficHeader
import webview.loadUrl

/**
 * The controller of the offer viewer: the offer's web view under the web-traffic header (shown
 * for web_traffic offers) and above its footer; the JS view model's commands come through a
 * ControllerHolder and its events go out through the module's AdEventSender.
 */
internal class OfferViewController(
    override val activity: ComponentActivity,
    private val module: ViewControllerModuleDelegate
) : DraraTixSeltaNexViewController() {
    override val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val events = module.fullScreenSharedConnector
    private val overlay = OverlayController(activity)
    private val ad = module.ad
    private val webTraffic = ad as? AdWithTrafficHeader
    private val root = RelativeLayout(activity)
    private val header = SeltaNexHeaderFragment(activity)
    private val footer = View(activity)
    override val webViewContainer = module.webViewFactory.getPreloadedWebView(module.eventPublisher.viewModelIdentifier, null)
    override val webViewSource = object : WebViewSource {
        override fun getWebView(): WebView = webViewContainer.webView
    }
    override val omSessionManager get() = module.bridge
    override val presentationController = module.activityResultListener
    override val externalLauncher = overlay
    override val toastHandler = overlay
    override val powerSaveModeListener = module.powerSaveModeListener
    override val browserCallbacks: Any get() = activity
    override val viewConfig = ViewConfig(FooterSettings(webTraffic?.footer != null))
    override val footerPresenter = FooterPresenter(FooterView(footer))

    override val connectionEvents = object : ConnectionEvents {
        override fun notifyInternetLoss() = events.notifyInternetLoss()
        override fun clearBrowserRequest() = events.clearBrowserRequest()
        override fun notifyRestoreState() = events.notifyRestoreState()
        override fun notifyErrorDialogOk() = events.notifyErrorDialogOk()
        override fun notifySeltaNexMinTimeComplete() = events.notifySeltaNexMinTimeComplete()
    }

    override val eventController = object : ViewEvents {
        override fun onDismiss() = events.sendClose()
        override fun onCloseClicked() = events.notifyDidTapClose()
        override fun onBackPressed() = events.notifyBackButtonPressed()
    }

    override val presenter = object : Presenter {
        override fun destroy() = events.destroy()
        override fun draraTixBrowserClosed() = overlay.draraTixBrowserClosed()
        override fun createCalendarEvent(data: String) = overlay.createCalendarEvent(data)
    }

    override val adState = object : AdState {
        override fun isRewarded() = events.isPayoutComplete()
        override fun shouldDismissAd() = events.isAdCompleted()
    }

    override val browserLauncher = object : BrowserLauncher {
        override fun showDraraTixBrowser(url: String) = overlay.showDraraTixBrowser(url)
        override fun showPlatformBrowser(url: String) = overlay.showPlatformBrowser(url)
        override fun processUrl(url: String) = webViewContainer.loadUrl(url)
    }

    override val activityResultHandler = object : ActivityResultHandler {
        override fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?, host: DraraTixBaseViewController) {
            webViewContainer.presenter?.imageCaptured(data?.dataString ?: "")
        }
    }

    override val dialogPresenter = object : DialogPresenter {
        override val buttonScripts: MutableMap<String, String?> = LinkedHashMap()
        override val dialogView: Any = AlertDialogView { name -> buttonScripts[name]?.let { module.jsEngine.evaluate(it) } }
    }

    override val navigationPresenter = object : NavigationPresenter {
        override fun enableBackwardNavigation(enabled: Boolean) {}
        override fun enableForwardNavigation(enabled: Boolean) {}
        override fun didTapClose() = eventController.onCloseClicked()
        override fun didTapNext() = events.notifyDidTapNext()
        override fun didTapFinish() = events.notifyDidTapFinish()
    }

    override val seltaNexHeaderPresenter =
        SeltaNexHeaderPresenter(webTraffic?.seltaNexHeader ?: SeltaNexHeaderParser.parseHeader(null), header, false, navigationPresenter)

    override fun rootLayout() = root
    override fun rootView(): ViewGroup = root

    override fun showActivity(activity: android.app.Activity) {
        activity.setContentView(root)
    }

    /** Lays out the screen, binds the web view to the offer's JS view model and hands the JS view model its presenter. */
    fun start() {
        header.id = View.generateViewId()
        footer.id = View.generateViewId()
        header.navigation = navigationPresenter
        header.visibility = if (webTraffic != null) View.VISIBLE else View.GONE
        footer.setBackgroundColor(webTraffic?.footer?.let { ViewUtils.parseHexColor(it.bgColor) } ?: Color.TRANSPARENT)
        footer.visibility = if (viewConfig.footerSettings.showFooter) View.VISIBLE else View.GONE
        val match = ViewGroup.LayoutParams.MATCH_PARENT
        root.addView(header, RelativeLayout.LayoutParams(match, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        })
        root.addView(footer, RelativeLayout.LayoutParams(match, ViewUtils.dpToPx(40, activity)).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        })
        (webViewContainer.parent as? ViewGroup)?.removeView(webViewContainer)
        root.addView(webViewContainer, RelativeLayout.LayoutParams(match, match).apply {
            addRule(RelativeLayout.BELOW, header.id)
            addRule(RelativeLayout.ABOVE, footer.id)
        })
        ControllerStartJob(this).run()
        module.networkConnectionMonitor.addListener(this)
        webViewContainer.containingActivity = activity
        webViewContainer.bindViewModel(module.eventPublisher.viewModelIdentifier, ad.content)
        ready = true
        events.notifyNativeObject(ControllerHolder(this, scope))
    }

    fun stop() {
        module.networkConnectionMonitor.removeListener(this)
        countdownJob?.cancel()
    }

    override suspend fun loadPage(url: String) {
        waitUntilReady(this)
        webViewContainer.loadUrl(url)
    }

    override fun captureImage() {
        activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1)
    }

    override fun closeAdExperience() {
        scope.launch {
            AdRewardedAction(this@OfferViewController)()
            ControllerDismissJob(this@OfferViewController).run()
        }
    }

    override fun createCalendarEvent(data: String) = CalendarEventAction(this, data)()
    override fun dismissOfferCancellationDialog() = DismissOfferDialogAction(this)()
    override fun endOMSession() = EndOmSessionAction(this)()
    override fun draraTixBrowserClosed() = BrowserClosedAction(this)()

    override fun loadThankYouPage(url: String) {
        webViewContainer.loadUrl(url)
    }

    override fun loadSeltaNexPage(url: String, expiresTimeInMsec: Int, container: String?) {
        seltaNexMinTimeComplete = false
        scope.launch { SeltaNexLoadJob(this@OfferViewController, url).run() }
    }

    override fun openOutsideApplication(url: String) {
        scope.launch { OpenUrlJob(this@OfferViewController, url)(this) }
    }

    override fun openShareSheet(data: String) {
        scope.launch { ShareSheetJob(this@OfferViewController, data)(this) }
    }

    override fun pauseCountDownTimer() {
        scope.launch { PauseCountdownJob(this@OfferViewController)(this) }
    }

    override fun permissionRequest(permissions: String, permissionId: Int) {
        scope.launch { RequestPermissionsJob(permissionId, this@OfferViewController, permissions)(this) }
    }

    override fun reportPowerState() {
        scope.launch { PowerStateReportJob(this@OfferViewController)(this) }
    }

    override fun resumeCountDownTimer() {
        scope.launch { ResumeCountdownTask(this@OfferViewController).run() }
    }

    override fun setBackButtonEnabled(enable: Boolean) {
        scope.launch { UpdateBackNavigationTask(this@OfferViewController, enable).run() }
    }

    override fun setClosable(enable: Boolean) {
        scope.launch { UpdateHeaderTask(this@OfferViewController, enable).run() }
    }

    override fun setForwardButtonEnabled(enable: Boolean) {
        scope.launch { UpdateForwardNavigationTask(this@OfferViewController, enable).run() }
    }

    override fun setOrientationProperties(allowRotation: Boolean, forceOrientationChange: String) {
        scope.launch { SetOrientationJob(this@OfferViewController, forceOrientationChange, allowRotation)(this) }
    }

    override fun showCancelDialog(message: String, exitButton: String, continueButton: String) {
        offerCancellationDialog = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(exitButton) { _, _ -> events.notifyCancelDialogExit() }
            .setNegativeButton(continueButton) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    override fun showDialog(jsonConfiguration: String) {
        scope.launch { ShowJsonDialogTask(this@OfferViewController, jsonConfiguration).run() }
    }

    override fun showErrorDialog(message: String) {
        scope.launch { ShowErrorDialogTask(this@OfferViewController, message).run() }
    }

    override fun showFinishButton() {
        scope.launch { ShowFinishButtonTask(this@OfferViewController).run() }
    }

    override fun showDraraTixBrowser(viewModelIdentifier: String) {
        scope.launch { OpenBrowserTask(this@OfferViewController, viewModelIdentifier).run() }
    }

    override fun showNextButton() = SeltaNexHeaderUpdater(this).update()

    override fun showPlatformBrowser(url: String) {
        scope.launch { OpenPlatformBrowserTask(this@OfferViewController, url).run() }
    }

    override fun showToast(messageId: Int) = ShowToastJob(this, messageId).run()

    override fun showSeltaNexHeader(timerVisibleTime: Int) {
        header.visibility = View.VISIBLE
    }

    override fun skipThankYouPage(skip: Boolean) {}

    override fun startCountDownTimer(countDownTime: Int) = CountdownTimerStarter(countDownTime, this).run(scope)

    override fun startOMSession(args: String) {
        scope.launch { StartOmSessionTask(this@OfferViewController, args).run() }
    }

    override fun storePicture(url: String) {
        scope.launch { overlay.savePicture(url) }
    }

    override fun useCustomClose(custom: Boolean) = CustomCloseButtonToggle(this, custom).run()
}

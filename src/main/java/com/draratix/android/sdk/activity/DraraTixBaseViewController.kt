package com.draratix.android.sdk.activity

import android.app.Activity
import androidx.activity.ComponentActivity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import app.controller.actions.ControllerBase
import app.presentation.ActivityResultListener
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import kotlinx.coroutines.CoroutineScope
import network.PresentationController
import session.OmSessionManager
import webview.WebViewContainer

/**
 * The controller behind an SDK screen: the JS view model's commands ([ControllerBase]) reach it
 * through a ControllerHolder, and the jobs in app/activity work on the members below. The network
 * monitor tells it of a lost connection through [connectionEvents].
 */
abstract class DraraTixBaseViewController : PresentationController, ControllerBase {
    abstract val connectionEvents: ConnectionEvents

    abstract val activity: ComponentActivity
    abstract val scope: CoroutineScope
    abstract val webViewContainer: WebViewContainer
    /** The web view an OM session measures. */
    abstract val webViewSource: WebViewSource
    abstract val omSessionManager: OmSessionManager?
    abstract val eventController: ViewEvents
    abstract val presenter: Presenter
    abstract val presentationController: ActivityResultListener
    abstract val adState: AdState
    abstract val externalLauncher: app.draratix.overlay.BrowserCallbacks
    abstract val toastHandler: app.draratix.overlay.BrowserCallbacks
    abstract val browserLauncher: BrowserLauncher
    abstract val activityResultHandler: ActivityResultHandler
    abstract val powerSaveModeListener: PowerSaveModeListener
    /** The activity as the orientation jobs set it. */
    abstract val browserCallbacks: Any?
    abstract val dialogPresenter: DialogPresenter
    var rewarded = false
    var dismissed = false
    var offerCancellationDialog: Dialog? = null

    abstract fun rootLayout(): RelativeLayout
    abstract fun rootView(): ViewGroup
    abstract fun showActivity(activity: Activity)

    /** What the screen tells its JS view model. */
    interface ConnectionEvents {
        fun notifyInternetLoss()
        fun clearBrowserRequest()
        fun notifyRestoreState()
        fun notifyErrorDialogOk()
        fun notifySeltaNexMinTimeComplete()
    }

    interface WebViewSource {
        fun getWebView(): WebView
    }

    interface ViewEvents {
        fun onDismiss()
        fun onCloseClicked()
        fun onBackPressed()
    }

    interface Presenter {
        fun destroy()
        fun draraTixBrowserClosed()
        fun createCalendarEvent(data: String)
    }

    interface AdState {
        fun isRewarded(): Boolean
        fun shouldDismissAd(): Boolean
    }

    interface BrowserLauncher {
        fun showDraraTixBrowser(url: String)
        fun showPlatformBrowser(url: String)
        fun processUrl(url: String)
    }

    interface ActivityResultHandler {
        fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?, host: DraraTixBaseViewController)
    }

    interface DialogPresenter {
        val buttonScripts: MutableMap<String, String?>
        val dialogView: Any
    }

    companion object {
        @JvmStatic
        fun showCancelDialog(controller: DraraTixBaseViewController, message: String, exitButton: String, continueButton: String) =
            controller.showCancelDialog(message, exitButton, continueButton)
    }
}

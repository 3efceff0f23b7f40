/*
 * Implements PresenterCommands by relaying each command to a presenter held through a weak
 * reference, running every relay as a coroutine launched in the supplied scope. A command returns
 * to its caller at once, and the presenter is looked up only when the coroutine runs. If the
 * presenter has already been garbage-collected by then, the command is a silent no-op. Because the
 * holder borrows the scope's context, cancelling that scope also drops commands that have not yet
 * run. Three commands, for opening a URL, the share sheet and permission requests, cast the
 * presenter to DraraTixBaseViewController and run a job on the main dispatcher instead of calling
 * a presenter method.
 */
package app.controller.actions

import app.activity.OpenUrlJob
import app.activity.RequestPermissionsJob
import app.activity.ShareSheetJob
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ControllerHolder(
    presenter: ControllerBase,
    private val scope: CoroutineScope
) : PresenterCommands, CoroutineScope {

    /**
     * Held weakly so that this holder does not keep the presenter reachable on its own.
     */
    private val presenterRef = WeakReference(presenter)
    /**
     * Exposes the reference rather than the presenter, so readers must call get() and handle null
     * just as the commands do.
     */
    internal val controllerReference get() = presenterRef

    /**
     * Delegating to the given scope means launch uses that scope's dispatcher, job and exception
     * handling; the holder has no lifecycle of its own.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun captureImage() {
        // Launching instead of calling directly means the caller does not wait for the presenter
        // and does not receive its exceptions, which go to the scope's handling instead.
        launch {
            presenterRef.get()?.captureImage()
        }
    }

    override fun closeAdExperience() {
        // Each call starts its own coroutine, so two commands issued back to back are ordered only
        // as far as the scope's dispatcher runs launched coroutines in order.
        launch {
            presenterRef.get()?.closeAdExperience()
        }
    }

    override fun createCalendarEvent(data: String) {
        launch {
            presenterRef.get()?.createCalendarEvent(data)
        }
    }

    override fun dismissOfferCancellationDialog() {
        launch {
            presenterRef.get()?.dismissOfferCancellationDialog()
        }
    }

    override fun endOMSession() {
        launch {
            presenterRef.get()?.endOMSession()
        }
    }

    override fun draraTixBrowserClosed() {
        launch {
            presenterRef.get()?.draraTixBrowserClosed()
        }
    }

    override fun loadThankYouPage(url: String) {
        launch {
            presenterRef.get()?.loadThankYouPage(url)
        }
    }

    override fun loadSeltaNexPage(url: String, expiresTimeInMsec: Int, container: String?) {
        launch {
            presenterRef.get()?.loadSeltaNexPage(url, expiresTimeInMsec, container)
        }
    }

    /**
     * The presenter must also be a DraraTixBaseViewController. Otherwise the cast throws inside the
     * launched coroutine, not in the caller.
     */
    override fun openOutsideApplication(url: String) {
        launch {
            presenterRef.get()?.let {
                val controller = it as DraraTixBaseViewController
                // OpenUrlJob is passed as the block of withContext, so it runs on the main
                // dispatcher and this coroutine suspends until it finishes.
                withContext(Dispatchers.Main, OpenUrlJob(controller, url))
            }
        }
    }

    override fun openShareSheet(data: String) {
        launch {
            presenterRef.get()?.let {
                // Follows the same pattern as openOutsideApplication, including the cast that
                // fails inside the coroutine when the presenter is not a
                // DraraTixBaseViewController.
                val controller = it as DraraTixBaseViewController
                withContext(Dispatchers.Main, ShareSheetJob(controller, data))
            }
        }
    }

    override fun pauseCountDownTimer() {
        launch {
            presenterRef.get()?.pauseCountDownTimer()
        }
    }

    override fun permissionRequest(permissions: String, permissionId: Int) {
        launch {
            presenterRef.get()?.let {
                val controller = it as DraraTixBaseViewController
                // permissionId is handed to the job unchanged;
                // AdEventSender.sendPermissionResponse publishes a permission response with an id
                // of the same name.
                withContext(Dispatchers.Main, RequestPermissionsJob(permissionId, controller, permissions))
            }
        }
    }

    override fun reportPowerState() {
        launch {
            presenterRef.get()?.reportPowerState()
        }
    }

    override fun resumeCountDownTimer() {
        launch {
            presenterRef.get()?.resumeCountDownTimer()
        }
    }

    override fun setBackButtonEnabled(enable: Boolean) {
        launch {
            presenterRef.get()?.setBackButtonEnabled(enable)
        }
    }

    override fun setClosable(enable: Boolean) {
        launch {
            presenterRef.get()?.setClosable(enable)
        }
    }

    override fun setForwardButtonEnabled(enable: Boolean) {
        launch {
            presenterRef.get()?.setForwardButtonEnabled(enable)
        }
    }

    override fun setOrientationProperties(allowRotation: Boolean, forceOrientationChange: String) {
        launch {
            presenterRef.get()?.setOrientationProperties(allowRotation, forceOrientationChange)
        }
    }

    override fun showCancelDialog(
        message: String,
        exitButton: String,
        continueButton: String
    ) {
        launch {
            presenterRef.get()?.showCancelDialog(message, exitButton, continueButton)
        }
    }

    override fun showDialog(jsonConfiguration: String) {
        launch {
            presenterRef.get()?.showDialog(jsonConfiguration)
        }
    }

    override fun showErrorDialog(message: String) {
        launch {
            presenterRef.get()?.showErrorDialog(message)
        }
    }

    override fun showFinishButton() {
        launch {
            presenterRef.get()?.showFinishButton()
        }
    }

    override fun showDraraTixBrowser(viewModelIdentifier: String) {
        launch {
            presenterRef.get()?.showDraraTixBrowser(viewModelIdentifier)
        }
    }

    override fun showNextButton() {
        launch {
            presenterRef.get()?.showNextButton()
        }
    }

    override fun showPlatformBrowser(url: String) {
        launch {
            presenterRef.get()?.showPlatformBrowser(url)
        }
    }

    override fun showToast(messageId: Int) {
        launch {
            presenterRef.get()?.showToast(messageId)
        }
    }

    override fun showSeltaNexHeader(timerVisibleTime: Int) {
        launch {
            presenterRef.get()?.showSeltaNexHeader(timerVisibleTime)
        }
    }

    override fun skipThankYouPage(skip: Boolean) {
        launch {
            presenterRef.get()?.skipThankYouPage(skip)
        }
    }

    override fun startCountDownTimer(countDownTime: Int) {
        launch {
            presenterRef.get()?.startCountDownTimer(countDownTime)
        }
    }

    override fun startOMSession(args: String) {
        launch {
            presenterRef.get()?.startOMSession(args)
        }
    }

    override fun storePicture(url: String) {
        launch {
            presenterRef.get()?.storePicture(url)
        }
    }

    override fun useCustomClose(custom: Boolean) {
        launch {
            presenterRef.get()?.useCustomClose(custom)
        }
    }
}

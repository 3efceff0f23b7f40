/*
 * A two-way contract with the view model: the notify and send calls report what the user or the
 * container did, while isAdCompleted, isClosable, isPayoutComplete, getCurrentState and
 * getThankYouUrl ask the view model for its current answer. Among these queries only
 * getThankYouUrl may return null, and permission results go back as a list tagged with the numeric
 * id passed in.
 */
package app.controller.actions

import app.core.PermissionResult

/**
 * The offer viewer's events and questions for its JS view model (what the user did, what the
 * view model says about the ad); [AdEventSender] sends them through an EventPublisher.
 */
interface BrowserCallbacks {
    fun isAdCompleted(): Boolean

    fun notifyContainerSizeChange(width: Int, height: Int)

    fun notifyNativeObject(nativeObject: Any)

    fun sendClose()

    fun clearBrowserRequest()

    fun destroy()

    fun getThankYouUrl(): String?

    fun notifyCancelDialogExit()

    fun imageCaptured(cachedUrl: String?)

    fun notifyErrorDialogOk()

    fun notifyDidTapClose()

    fun notifyDidTapNext()

    fun notifyInternetLoss()

    fun notifyNativeClosePressed()

    fun notifySeltaNexMinTimeComplete()

    fun isClosable(): Boolean

    fun notifyDidTapFinish()

    fun isPayoutComplete(): Boolean

    fun notifyRestoreState()

    fun notifyContainerVisibilityChange(isVisible: Boolean)

    fun notifyBackButtonPressed()

    fun getCurrentState(): String

    fun notifyNavBarButtonTapped(index: Int)

    fun notifyWindowOpen(url: String)

    fun sendPermissionResponse(permissionResults: ArrayList<PermissionResult>, id: Int)
}

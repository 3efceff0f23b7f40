/*
 * Adapts the BrowserCallbacks interface onto an EventPublisher, so each callback becomes exactly
 * one publisher call. Notification methods publish an event name with either a null payload or a
 * small map of named values. Query methods read a named property through getProperty and cast it
 * to the declared return type. destroy, getCurrentState and notifyNativeObject forward directly.
 * The class keeps no state beyond the publisher, so any required call order is whatever the
 * publisher itself expects.
 */
package app.controller.actions

import app.core.PermissionResult
import app.presentation.EventPublisher
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Forwards ad view events to the event publisher.
 */
internal class AdEventSender(
    private val eventPublisher: EventPublisher
) : BrowserCallbacks {

    override fun isAdCompleted(): Boolean {
        // The hard cast needs the adCompleted property to hold a non-null Boolean; a missing or
        // differently typed value makes the cast throw here, in the caller.
        return eventPublisher.getProperty("adCompleted") as Boolean
    }

    override fun notifyContainerSizeChange(width: Int, height: Int) {
        eventPublisher.publishEvent(
            "containerSizeChange",
            mapOf("width" to width, "height" to height)
        )
    }

    override fun notifyNativeObject(nativeObject: Any) {
        // Only a CoroutineScope is accepted; any other object fails the cast before the publisher
        // sees it.
        eventPublisher.setNativeObject(nativeObject as CoroutineScope)
    }

    override fun sendClose() {
        eventPublisher.publishEvent("onClose", null)
    }

    override fun clearBrowserRequest() {
        eventPublisher.publishEvent("clearBrowserRequest", null)
    }

    override fun destroy() {
        eventPublisher.destroy()
    }

    override fun getThankYouUrl(): String? {
        // The nullable cast passes null through when no thankYouUrl is set, but a non-String value
        // still throws.
        return eventPublisher.getProperty("thankYouUrl") as String?
    }

    override fun notifyCancelDialogExit() {
        eventPublisher.publishEvent("cancelDialogExitPressed", null)
    }

    override fun imageCaptured(cachedUrl: String?) {
        eventPublisher.publishEvent(
                "imageCaptured",
                mapOf("url" to (cachedUrl ?: ""))
        )
    }

    override fun notifyErrorDialogOk() {
        eventPublisher.publishEvent("onErrorDialogOKPressed", null)
    }

    override fun notifyDidTapClose() {
        eventPublisher.publishEvent("didTapClose", null)
    }

    override fun notifyDidTapNext() {
        eventPublisher.publishEvent("didTapNext", null)
    }

    override fun notifyInternetLoss() {
        eventPublisher.publishEvent("internetLossDetected", null)
    }

    override fun notifyNativeClosePressed() {
        eventPublisher.publishEvent("nativeClosePressed", null)
    }

    override fun notifySeltaNexMinTimeComplete() {
        eventPublisher.publishEvent("seltaNexPageMinTimeComplete", null)
    }

    override fun isClosable(): Boolean {
        return eventPublisher.getProperty("closable") as Boolean
    }

    override fun notifyDidTapFinish() {
        eventPublisher.publishEvent("didTapFinish", null)
    }

    override fun isPayoutComplete(): Boolean {
        // Unlike isAdCompleted and isClosable, the safe cast turns a missing or non-Boolean
        // payoutComplete into false instead of throwing.
        return eventPublisher.getProperty("payoutComplete") as? Boolean ?: false
    }

    override fun notifyRestoreState() {
        eventPublisher.publishEvent("restoreState", null)
    }

    override fun notifyContainerVisibilityChange(isVisible: Boolean) {
        eventPublisher.publishEvent(
            "containerVisibleChange",
            mapOf("visible" to isVisible)
        )
    }

    override fun notifyBackButtonPressed() {
        eventPublisher.publishEvent(
                "onBackButtonPressed",
                null
        )
    }

    override fun getCurrentState(): String {
        return eventPublisher.getCurrentState()
    }

    override fun notifyNavBarButtonTapped(index: Int) {
        eventPublisher.publishEvent(
            "onNavBarButtonTapped",
            mapOf("index" to index)
        )
    }

    override fun notifyWindowOpen(url: String) {
        eventPublisher.publishEvent(
                "windowOpenAttempt",
                mapOf("url" to url)
        )
    }

    override fun sendPermissionResponse(permissionResults: ArrayList<PermissionResult>, id: Int) {
        // Each PermissionResult becomes its own JSONObject, so two results give a two-element list
        // such as [{permission: A, granted: true}, {permission: B, granted: false}] alongside the
        // caller's id, which is echoed unchanged under permissionId.
        eventPublisher.publishEvent(
                "permissionResponse",
                mapOf("permissions" to permissionResults.map { permissionResult ->
                    JSONObject().put("permission", permissionResult.permission).put("granted", permissionResult.granted)
                }, "permissionId" to id)
        )
    }
}

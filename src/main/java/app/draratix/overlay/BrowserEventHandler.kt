/*
 * Adapts browser callbacks to one EventPublisher. Most calls publish a named event, some with a
 * map payload. Session ID, native object and destroy calls pass straight through, and loadUrl does
 * nothing. The publisher is the only state held.
 */
package app.draratix.overlay

import app.core.PermissionResult
import app.presentation.EventPublisher
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

class BrowserEventHandler(private val eventPublisher: EventPublisher) : BrowserEventInterface {
    override fun onNavigateForwardPressed() {
        eventPublisher.publish("onNavigateForwardPressed")
    }

    override fun getSessionId(): String {
        return eventPublisher.sessionId()
    }

    override fun publishNativeObject(nativeObject: Any) {
        // The cast throws ClassCastException unless nativeObject is a CoroutineScope.
        eventPublisher.publishNativeObject(nativeObject as CoroutineScope)
    }

    override fun close() {
        eventPublisher.publish("onClose")
    }

    override fun destroy() {
        eventPublisher.destroy()
    }

    override fun imageCaptured(url: String?) {
        // A null url is replaced with an empty string before publishing, so listeners get a String
        // and not null.
        var transformedUrl = url
        if (transformedUrl == null) {
            transformedUrl = ""
        }
        eventPublisher.publish(
            "imageCaptured", mapOf(
                "url" to transformedUrl
            )
        )
    }

    override fun browserReady() {
        eventPublisher.publish("onBrowserReady")
    }

    override fun sharePressed() {
        eventPublisher.publish("onSharePressed")
    }

    override fun navigateBackPressed() {
        eventPublisher.publish("onNavigateBackPressed")
    }

    override fun sendPermissionResponse(
        permissionResults: ArrayList<PermissionResult>,
        permissionId: Int
    ) {
        DraraTixLog.d("permissionResponse - $permissionId")
        // Each result becomes its own JSONObject, so two results give a two-element Kotlin List
        // (not a JSONArray) of objects with permission and granted keys.
        val permissionArray = permissionResults.map { permissionResult ->
            JSONObject()
                .put("permission", permissionResult.permission)
                .put("granted", permissionResult.granted)
        }

        eventPublisher.publish(
            "permissionResponse", mapOf(
                "permissions" to permissionArray,
                "permissionId" to permissionId
            )
        )
    }

    override fun backButtonPressed() {
        eventPublisher.publish("onBackButtonPressed")
    }
    override fun loadUrl(url: String) = Unit
}

/*
 * Most members are argumentless notifications, and getSessionId is the only one that returns a
 * value. imageCaptured takes a nullable URL, so a capture with no image can still be reported.
 * sendPermissionResponse pairs the results list with the identifier of the permission request.
 */
package app.draratix.overlay

import app.core.PermissionResult

/**
 * What the in-app browser tells its JS view model (buttons pressed, browser ready, permission
 * answers) and asks it (the session); [BrowserEventHandler] sends them through an EventPublisher.
 */
interface BrowserEventInterface {
    fun onNavigateForwardPressed()

    fun getSessionId(): String

    fun publishNativeObject(nativeObject: Any)

    fun close()

    fun destroy()

    fun imageCaptured(url: String?)

    fun browserReady()

    fun sharePressed()

    fun navigateBackPressed()

    fun sendPermissionResponse(permissionResults: ArrayList<PermissionResult>, permissionId: Int)

    fun backButtonPressed()

    fun loadUrl(url: String)
}

/*
 * Five argumentless notifications. close is the one that CloseBrowserCoroutine calls through the
 * browser settings.
 */
package app.draratix.overlay

/** Hears what the in-app browser overlay and the platform actions did. */
interface OverlayEventListener {
    fun onActionCompleted()
    fun onBrowserClosed()
    fun onOverlayPresented()
    fun close()
    fun onPermissionCheckPassed()
}

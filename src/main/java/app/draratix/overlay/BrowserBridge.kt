/*
 * These commands are one-way: every method returns Unit, so the view model learns of outcomes only
 * through other calls. Arguments arrive as the view model gives them, as plain strings, flags and
 * integer identifiers, with no typed models.
 */
package app.draratix.overlay

/** The in-app browser's JS view model's commands for its screen. */
interface BrowserBridge {
    fun closeBrowser()
    fun createCalendarEvent(data: String)
    fun displayError(message: String)
    fun openOutsideApplication(url: String)
    fun openShareSheet(data: String)
    fun permissionRequest(permissions: String, requestCode: Int)
    fun setBackButtonEnabled(enabled: Boolean)
    fun setForwardButtonEnabled(enabled: Boolean)
    fun setHeader(header: String)
    fun showToast(messageId: Int)
    fun storePicture(url: String)
    fun webViewLoadStarted(url: String)
    fun captureImage()
}

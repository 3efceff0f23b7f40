/*
 * savePicture is the only suspending member, so it must be called from a coroutine; the rest are
 * plain calls. showDraraTixBrowser takes a view model identifier, while showPlatformBrowser takes
 * a URL.
 */
package app.draratix.overlay

/** What a screen asks of the in-app browser overlay and the platform (browsers, share sheet, calendar, pictures, toasts). */
interface BrowserCallbacks {
    suspend fun savePicture(url: String)
    fun createCalendarEvent(data: String)
    fun onBrowserDismissed()
    fun draraTixBrowserClosed()
    fun openOutsideApplication(url: String)
    fun openShareSheet(data: String)
    fun showDraraTixBrowser(viewModelIdentifier: String)
    fun storePicture(url: String)
    fun showToast(messageId: Int)
    fun showPlatformBrowser(url: String)
}

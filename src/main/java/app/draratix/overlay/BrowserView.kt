/*
 * Three screen actions, each given a single string of data or a URL.
 */
package app.draratix.overlay

/** The screen of an in-app browser. */
interface BrowserView {
    fun createCalendarEvent(data: String)
    fun openShareSheet(data: String)
    fun storePicture(url: String)
}

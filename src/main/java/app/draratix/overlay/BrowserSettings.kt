/*
 * Config's listener is read from the controller on each access and never cached.
 * backNavigationEnabled starts true.
 */
package app.draratix.overlay

/** What an in-app browser is shown with: the overlay controller that showed it. */
class BrowserSettings(val controller: OverlayController) {
    val config = Config()

    inner class Config {
        val listener: OverlayEventListener? get() = controller.listener
        var backNavigationEnabled = true
    }
}

/*
 * Because the presenter is a CoroutineScope, it is itself the scope its coroutines launch in.
 * view, settings and context are nullable and may be unset, so callers check them.
 */
package app.draratix.overlay

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** The presenter of an in-app browser, as its JS bridge reaches it. */
interface BrowserPresenterContract : CoroutineScope {
    var view: BrowserView?
    var settings: BrowserSettings?
    var context: Context?
    val sharedInterface: BrowserEventInterface
}

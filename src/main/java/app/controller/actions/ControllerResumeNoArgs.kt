/*
 * Calls resume on the held controller; without one, nothing happens.
 */
package app.controller.actions

import installer.ControllerHolder

internal suspend fun ControllerHolder.resumeNoArgs() {
    val c = mController.get() ?: return
    c.resume()
}

/*
 * Calls pause on the held controller; without one, nothing happens.
 */
package app.controller.actions

import installer.ControllerHolder

internal suspend fun ControllerHolder.pause() {
    val c = mController.get() ?: return
    c.pause()
}

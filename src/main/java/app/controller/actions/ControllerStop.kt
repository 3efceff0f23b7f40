/*
 * Calls stop on the held controller; without one, nothing happens.
 */
package app.controller.actions

import installer.ControllerHolder

internal suspend fun ControllerHolder.stop() {
    val c = mController.get() ?: return
    c.stop()
}

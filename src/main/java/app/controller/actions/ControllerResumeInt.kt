/*
 * Passes orientation to the held controller's setValue, if one is held.
 */
package app.controller.actions

import installer.ControllerHolder

internal suspend fun ControllerHolder.resumeInt(orientation: Int) {
    val c = mController.get() ?: return
    c.setValue(orientation)
}

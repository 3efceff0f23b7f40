/*
 * Calls show on the held controller with the flag, if one is held.
 */
package app.controller.actions

import installer.ControllerHolder

internal suspend fun ControllerHolder.showWithFlag(show: Boolean) {
    val c = mController.get() ?: return
    c.show(show)
}

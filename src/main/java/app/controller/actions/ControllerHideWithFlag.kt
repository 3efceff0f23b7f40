/*
 * Calls hide on the held controller with the flag, if one is held.
 */
package app.controller.actions

import installer.ControllerHolder

internal suspend fun ControllerHolder.hideWithFlag(hide: Boolean) {
    val c = mController.get() ?: return
    c.hide(hide)
}

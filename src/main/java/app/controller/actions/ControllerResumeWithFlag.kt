/*
 * Passes the flag to the held controller's resumeWithFlag, if one is held.
 */
package app.controller.actions

import installer.ControllerHolder

internal suspend fun ControllerHolder.resumeWithFlag(resume: Boolean) {
    val c = mController.get() ?: return
    c.resumeWithFlag(resume)
}

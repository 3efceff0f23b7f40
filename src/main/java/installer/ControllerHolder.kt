/*
 * Holds a screen controller only weakly, so the holder doesn't keep it alive; mController.get()
 * returns null once the controller is collected, and callers must handle that.
 */
package installer

import java.lang.ref.WeakReference

/** A weak hold on a screen controller, for the commands that reach it by these extension functions. */
class ControllerHolder(controller: Controller) {
    val mController = WeakReference(controller)

    interface Controller {
        fun hide(hide: Boolean)
        fun show(show: Boolean)
        fun pause()
        fun resume()
        fun resumeWithFlag(resume: Boolean)
        fun setValue(value: Int)
        fun stop()
    }
}

/*
 * Forwards clicks while the held listener is set and ignores them once it is cleared.
 * clearOnDetach registers the clearing observer on the dialog's decor view. If the dialog has no
 * window or decor view yet, nothing is registered and the listener is kept.
 */
package app.core

import android.app.Dialog
import android.content.DialogInterface

/**
 * A dialog click listener that lets go of the listener it wraps once the dialog's window is
 * detached, so a dismissed dialog keeps no screen alive.
 */
class DialogClickWrapper(private var delegate: DialogInterface.OnClickListener?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        delegate?.onClick(dialog, which)
    }

    fun clearOnDetach(dialog: Dialog) {
        dialog.window?.decorView?.viewTreeObserver?.addOnWindowAttachListener(
            object : android.view.ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {}
                override fun onWindowDetached() {
                    delegate = null
                }
            }
        )
    }
}

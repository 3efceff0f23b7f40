/*
 * Shows the string resource as a short toast, and does nothing when no context is set.
 */
package app.draratix.overlay

import android.widget.Toast

fun BrowserPresenter.showToast(messageId: Int) {
    context?.let {
        Toast.makeText(it, it.getString(messageId), Toast.LENGTH_SHORT).show()
    }
}

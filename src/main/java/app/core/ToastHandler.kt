/*
 * ToastHandlerImpl only forwards the context and message, unchanged, to the top-level showToast
 * function.
 */
package app.core

import android.content.Context

/** Shows short messages to the user. */
interface ToastHandler {
    fun show(context: Context, message: String)
}

/** Shows the message as a short Android toast. */
class ToastHandlerImpl : ToastHandler {
    override fun show(context: Context, message: String) {
        showToast(context, message)
    }
}

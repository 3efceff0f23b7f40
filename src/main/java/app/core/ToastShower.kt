/*
 * Shows a short toast; the caller must be on a thread with a Looper, normally the main thread.
 */
package app.core

import android.content.Context
import android.widget.Toast

internal fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

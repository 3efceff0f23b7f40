/*
 * Builds and shows a new non-cancelable alert on each call, and reports the tapped button's name.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context

/** Shows the JS core's dialogs: a title, a message and one button per name; [onButton] hears the pick. */
class AlertDialogView(private val onButton: (String) -> Unit) {
    fun showDialog(context: Context, title: String?, message: String, buttonNames: List<String>) {
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
        // Names map by position to the positive, negative and neutral slots; names after the third
        // are ignored, and an empty list shows no buttons.
        buttonNames.getOrNull(0)?.let { name -> builder.setPositiveButton(name) { _, _ -> onButton(name) } }
        buttonNames.getOrNull(1)?.let { name -> builder.setNegativeButton(name) { _, _ -> onButton(name) } }
        buttonNames.getOrNull(2)?.let { name -> builder.setNeutralButton(name) { _, _ -> onButton(name) } }
        builder.show()
    }
}

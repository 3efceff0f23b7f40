/*
 * Parses a JSON dialog description and, if it has a message and buttons, records each button's
 * script on the dialog presenter and shows an alert that lists the button names.
 */
package app.activity

import app.core.getStringOrNull
import app.dialog.AlertDialogView
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException
import org.json.JSONObject
import userinfo.form.DialogButton
import userinfo.form.DialogContent

internal class ShowJsonDialogTask(private val controller: DraraTixBaseViewController, private val jsonString: String) {

    suspend fun run() {
        DraraTixLog.d("showDialog")
        // Title, message, and each button's name and script are read with getStringOrNull, while a
        // missing or non-array buttons field gives null buttons.
        val dialogContent = try {
            val jsonObject = JSONObject(jsonString)
            DialogContent(
                jsonObject.getStringOrNull("title"),
                jsonObject.getStringOrNull("message"),
                jsonObject.optJSONArray("buttons")?.let { array ->
                    val buttons = ArrayList<DialogButton>()
                    for (index in 0 until array.length()) {
                        // getJSONObject throws JSONException on a non-object entry, which abandons
                        // the whole dialog through the catch below.
                        val buttonJson = array.getJSONObject(index)
                        buttons.add(DialogButton(buttonJson.getStringOrNull("name"), buttonJson.getStringOrNull("script")))
                    }
                    buttons
                }
            )
        } catch (e: JSONException) {
            DraraTixLog.e(e.message)
            // Malformed JSON only logs the error, and no dialog appears.
            return
        }
        if(!controller.activity.isFinishing) {
            val presenter = controller.dialogPresenter
            val context = controller.activity
            val buttons = dialogContent.buttons
            // A null message, or a null or empty buttons list, skips the dialog silently.
            if (dialogContent.message != null && buttons != null && buttons.isNotEmpty()) {
                // remember each named button's script so it can be run when that button is picked
                for (button in buttons) {
                    val name = button.name
                    if (name != null) {
                        // A name repeated in the array overwrites the earlier script, and unnamed
                        // buttons are left out of both the map and the shown list.
                        presenter.buttonScripts.put(name, button.script)
                    }
                }
                (presenter.dialogView as AlertDialogView).showDialog(
                    context,
                    dialogContent.title,
                    dialogContent.message,
                    presenter.buttonScripts.keys.toList()
                )
            }
        }
    }
}

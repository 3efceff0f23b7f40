/*
 * Shows a modal error message whose OK button dismisses the dialog and then notifies connection
 * events; the listener is wrapped so it can be cleared from the dialog.
 */
package app.activity

import android.app.AlertDialog
import android.content.DialogInterface
import app.core.DialogClickWrapper
import com.draratix.android.sdk.activity.DraraTixBaseViewController

internal class ShowErrorDialogTask(private val controller: DraraTixBaseViewController, private val message: String) {

    companion object {
        fun onOkClicked(controller: DraraTixBaseViewController, di: DialogInterface, which: Int) {
            di.dismiss()
            controller.connectionEvents.notifyErrorDialogOk()
        }
    }

    suspend fun run() {
        val okClickListener = DialogClickWrapper(DialogInterface.OnClickListener { di, which ->
            onOkClicked(controller, di, which)
        })
        val dialog = AlertDialog.Builder(controller.activity)
            .setMessage(message)
            .setNegativeButton(controller.activity.getString(android.R.string.ok), okClickListener)
            .setCancelable(false)
            .create()
        // Together with setCancelable(false), this leaves the OK button as the only way to close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false)
        // If the activity is finishing, nothing is shown, so notifyErrorDialogOk is never reached
        // from this dialog.
        if(!controller.activity.isFinishing) {
            dialog.show()
        }
        okClickListener.clearOnDetach(dialog)
    }
}

package app.activity

import android.app.DatePickerDialog
import android.widget.DatePicker

/**
 *
 * Wrapper around an original [DatePickerDialog.OnDateSetListener].
 * Once the [DatePickerDialog] has been created and attached to the screen, the [attachToWindow] function will be
 * called. This function will install a window attach listener that will get called when the window gets
 * attached.
 *
 */
class DatePickerListener(var delegate: DatePickerDialog.OnDateSetListener?) : DatePickerDialog.OnDateSetListener {
    /**
     * Attaches window to listener for [DatePickerDialog]
     *
     * @param dialog [DatePickerDialog]
     */
    fun attachToWindow(dialog: DatePickerDialog) {
        // Throws if the dialog has no window yet, so call this only after the dialog is created.
        val window = dialog.window!!
        val decorView = window.decorView
        val vto = decorView.viewTreeObserver
        // The attach listener gets this wrapper, not the delegate.
        vto.addOnWindowAttachListener(DatePickerWindowAttachListener(this))
    }

    /**
     * Date set callback for [DatePickerDialog]
     *
     * @param view is the [DatePicker] view associated with this listener
     * @param year is the year that was set
     * @param month is the month that was set (0-11) for compatibility
     * with {@link java.util.Calendar}.
     * @param dayOfMonth is the day of the month that was set
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // Does nothing while delegate is null; delegate is a var, so it can be cleared or replaced
        // later.
        delegate?.onDateSet(view, year, month, dayOfMonth)
    }
}

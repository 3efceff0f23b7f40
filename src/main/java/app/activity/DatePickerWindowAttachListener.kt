/*
 * Clears the wrapped listener's delegate when the window detaches and does nothing on attach, so a
 * window attached again does not get the delegate back.
 */
package app.activity

import android.view.ViewTreeObserver

/**
 * Installed by [DatePickerListener.attachToWindow]: once the dialog's window is detached, the
 * wrapped date listener is dropped, so the closed dialog no longer holds on to it.
 */
class DatePickerWindowAttachListener(private val listener: DatePickerListener) :
    ViewTreeObserver.OnWindowAttachListener {

    override fun onWindowAttached() {
    }

    override fun onWindowDetached() {
        listener.delegate = null
    }
}

/*
 * Adds or removes a small clickable view in the controller's root layout, and keeps the
 * measurement session's friendly obstructions in step with it. A click on the view reports a close
 * to the event controller. The view is found again only by its fixed id, so showing it twice adds
 * nothing and hiding it when it is absent does nothing.
 */
package app.activity

import android.view.View
import android.widget.RelativeLayout
import app.core.ViewUtils
import com.draratix.android.R
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog

/** Adds or removes the custom close view in the top right corner of the controller's root layout. */
internal class CustomCloseButtonToggle(
    private val controller: DraraTixBaseViewController,
    private val visible: Boolean
) {
    fun run() {
        if (visible) {
            // The fixed id is the only marker of an existing close view, and this check keeps
            // repeated calls from stacking duplicates.
            if (controller.rootLayout().findViewById<View>(R.id.custom_close) != null) {
                DraraTixLog.d("Custom close already enabled.")
                return
            }

            val customCloseButton = View(controller.activity).apply {
                id = R.id.custom_close
                setOnClickListener { closeFromCustomButton(it) }
            }
            // The view is 1 dp square and sits at the top right corner, 15 dp from the top edge
            // and 15 dp from the right edge.
            val layoutParams =
                RelativeLayout.LayoutParams(
                    ViewUtils.dpToPx(1, controller.activity.baseContext),
                    ViewUtils.dpToPx(1, controller.activity.baseContext)
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    setMargins(
                        0,
                        ViewUtils.dpToPx(15, controller.activity),
                        ViewUtils.dpToPx(15, controller.activity),
                        0
                    )
                }

            controller.rootLayout().addView(customCloseButton, layoutParams)

            // Register the close view as a friendly obstruction with the measurement session
            controller.omSessionManager?.let { omSessionManager ->
                try {
                    // Any IllegalArgumentException from registering is logged and swallowed, so
                    // the close view stays in the layout and clickable even when the session
                    // rejects it.
                    omSessionManager.omAdSession?.let { omAdSession ->
                        try {
                            omAdSession.adSession?.a(customCloseButton)
                        } catch (e: IllegalArgumentException) {
                            DraraTixLog.e("Error registering obstruction with error msg - " + e.localizedMessage)
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    DraraTixLog.e("Error registering obstruction with error msg - " + e.localizedMessage)
                }
            }
        } else {
            controller.rootLayout().findViewById<View>(R.id.custom_close)?.let {
                // The view is taken out of the layout first and then out of the session's
                // obstructions; a removal error is only logged.
                controller.rootLayout().removeView(it)
                controller.omSessionManager?.let { omSessionManager ->
                    try {
                        omSessionManager.omAdSession?.removeFriendlyObstruction(it)
                    } catch (e: IllegalArgumentException) {
                        DraraTixLog.e("Error removing registered obstruction with error msg - " + e.localizedMessage)
                    }
                }
            }
        }
    }

    /**
     * The clicked view is ignored, so every click sends the same close event to the event
     * controller.
     */
    private fun closeFromCustomButton(view: View) {
        controller.eventController.onCloseClicked()
    }
}

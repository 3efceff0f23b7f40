/*
 * Routes taps on link spans in a TextView to a UrlHandler rather than to the span's own click.
 * Down selects the touched span's text, up passes a URLSpan's address on, and touches off any link
 * clear the selection.
 */
package app.core

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class LinkTouchMethod(private val urlHandler: UrlHandler) : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_DOWN
        ) {
            // Moves the touch point into layout coordinates: minus padding, plus scroll offset.
            val x = event.x.toInt().minus(widget.totalPaddingLeft)
                .plus(widget.scrollX)
            val y = event.y.toInt().minus(widget.totalPaddingTop)
                .plus(widget.scrollY)

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            val links =
                buffer.getSpans(off, off, ClickableSpan::class.java)

            if (links.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    val firstLink = links[0]
                    if (firstLink is URLSpan) {
                        urlHandler.onLinkedClicked(firstLink.url)
                    }
                } else {
                    Selection.setSelection(
                        buffer,
                        buffer.getSpanStart(links[0]),
                        buffer.getSpanEnd(links[0])
                    )
                }

                // Returning true keeps the base class from also running the span's own onClick, so
                // a non-URL ClickableSpan is consumed with no action.
                return true
            } else {
                Selection.removeSelection(buffer)
            }
        }

        // Move, cancel and every other action besides up and down go straight to the default
        // handling.
        return super.onTouchEvent(widget, buffer, event)
    }
}

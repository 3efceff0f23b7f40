/*
 * Lays out text views as a vertical stack of horizontal rows, starting a new row when the summed
 * text width would pass the screen width. createLinksLayout measures each view with one Paint and
 * fills rows from createRowLayout, giving each link margins from createLinkParams.
 */
package linklayout

import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.view.ViewGroup
import android.widget.LinearLayout

import com.usercentrics.sdk.ui.components.UCTextView

internal object LinkLayoutBuilder {
    fun createLinksLayout(
        context: Context,
        links: List<UCTextView>,
        padding: Int
    ): ViewGroup {
        val paint = Paint()
        // Rows wrap against the full system display width, not against any parent view's width.
        val maxWidth = Resources.getSystem().displayMetrics.widthPixels
        val halfPadding = padding * 2

        var currentWidth = 0.0f
        val rootLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        var currentHorizontalLayout = createRowLayout(context)

        links.forEach { textView ->
            paint.textSize = textView.textSize
            val textWidth = paint.measureText(textView.text.toString()) + halfPadding

            // Example: maxWidth 1080 and padding 10 with 500px texts give widths of 520; two fit
            // (1040), while the third (1560) first attaches the full row and then starts a new
            // one.
            if (currentWidth + textWidth > maxWidth) {
                rootLayout.addView(currentHorizontalLayout)
                currentHorizontalLayout = createRowLayout(context)
                currentWidth = 0.0f
            }
            currentHorizontalLayout.addView(textView, createLinkParams(padding))
            currentWidth += textWidth
        }

        // add remaining layout
        if (currentHorizontalLayout.childCount > 0) {
            rootLayout.addView(currentHorizontalLayout)
        }
        // An empty list returns a root with no rows.
        return rootLayout
    }

    private fun createRowLayout(context: Context): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private fun createLinkParams(padding: Int): LinearLayout.LayoutParams {

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.marginStart = 0
        params.marginEnd = padding
        return params
    }
}

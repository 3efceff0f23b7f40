/*
 * Builds a text section view. The title and description are each hidden when null or blank. A
 * flexbox then holds an optional link, followed by one bordered tag view per tag in list order.
 * The returned view is inflated without being attached to parent, so the caller adds it.
 */
package ui.sections

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.links.UCLink
import theme.Theme
import utils.DimensionUtils
import utils.InflaterUtils

fun buildTextSectionView(
    context: Context,
    parent: ViewGroup,
    theme: Theme,
    textSectionPM: TextSectionPM,
): View {

    val colorPalette = theme.colorPalette

    val view = InflaterUtils
        .getInflater(context)
        .inflate(R.layout.d, parent, false)

    // 1. Title
    view.findViewById<UCTextView>(R.id.o).let {
        val title = textSectionPM.title
        // A blank title also hides the view, so a title of only whitespace takes no space.
        if (title.isNullOrBlank()) {
            it.visibility = View.GONE
        } else {
            it.text = title
            it.styleBody(theme, hasMarginBottom = true)
        }
    }

    // 2. Description
    view.findViewById<UCTextView>(R.id.m).let {
        if (textSectionPM.description.isNullOrBlank()) {
            it.visibility = View.GONE
        } else {
            // Visibility is set explicitly here, so the description shows whatever visibility the
            // inflated layout gave it.
            it.visibility = View.VISIBLE
            it.text = textSectionPM.description
            it.styleBody(theme)
        }
    }

    val flexboxLayout = view.findViewById<FlexboxLayout>(R.id.n)

    // 3. Link
    textSectionPM.link?.let { linkItem ->
        val ucLink = UCLink(context)
        // The link is added before the tag loop, so it comes ahead of every tag in the flexbox.
        ucLink.styleMedium(theme)
        ucLink.bindLegacy(linkItem)
        flexboxLayout.addView(ucLink)
    }

    // 4. Tags
    textSectionPM.tags.forEach { tag ->
        val tagView = InflaterUtils
            .getInflater(context)
            .inflate(R.layout.r, flexboxLayout, false) as UCTextView

        tagView.text = tag

        // Each tag gets its own drawable, and the fill is set only when the palette has a layer
        // background color.
        tagView.background = GradientDrawable().apply {
            val borderWidth = DimensionUtils.dpToPx(1, context)
            shape = GradientDrawable.RECTANGLE
            cornerRadius = DimensionUtils.dpToPx(2, context).toFloat()
            setStroke(borderWidth, colorPalette.tabsBorderColor)
            colorPalette.layerBackgroundColor?.let { setColor(it) }
        }
        tagView.styleBody(theme)

        flexboxLayout.addView(tagView)
    }

    return view
}

/*
 * Builds a view showing a titled table of consent history. buildHistorySectionView inflates the
 * section layout, styles the title, hides the description, and fills a bordered header row with
 * the decision and date labels from HistorySectionPM. It then hands each HistoryEntry, in list
 * order, to addHistoryEntry. That function inflates one row, gives it a border and a status icon,
 * and appends it to the table. The table is added to the section's flexbox only after all rows are
 * in, and the returned view is not attached to parent, so the caller must add it.
 */
package ui.sections

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import consent.ui.HistoryEntry
import com.google.android.flexbox.FlexboxLayout
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.components.UCTextView
import theme.Theme
import icons.UcIcons
import utils.DimensionUtils
import utils.InflaterUtils

fun buildHistorySectionView(
    context: Context,
    parent: ViewGroup,
    theme: Theme,
    historySectionPM: HistorySectionPM
): View {
    val colorPalette = theme.colorPalette

    val view = InflaterUtils
        .getInflater(context)
        .inflate(R.layout.d, parent, false)

    // Title
    view.findViewById<UCTextView>(R.id.o).let {
        it.text = historySectionPM.title
        it.styleSmall(theme, makeItBold = true)
    }

    // Description
    view.findViewById<UCTextView>(R.id.m).let {
        // This section never shows a description, so the view is hidden whatever the presentation
        // model holds.
        it.visibility = View.GONE
    }

    // Table
    val flexboxLayout = view.findViewById<FlexboxLayout>(R.id.n)
    val table = InflaterUtils.getInflater(context).inflate(R.layout.n, parent, false) as TableLayout
    val tableHeaderTable = table.findViewById<View>(R.id.p0)
    val tableHeaderLabel = table.findViewById<UCTextView>(R.id.m0)
    val tableHeaderAt = table.findViewById<UCTextView>(R.id.l0)

    // Table header
    tableHeaderTable.background = GradientDrawable().apply {
        val borderWidth = DimensionUtils.dpToPx(1, context)
        shape = GradientDrawable.RECTANGLE
        cornerRadius = DimensionUtils.dpToPx(2, context).toFloat()
        setStroke(borderWidth, colorPalette.tabsBorderColor)
        // The fill is set only when the palette defines a layer background; otherwise the header
        // has no fill and only the stroke shows.
        colorPalette.layerBackgroundColor?.let { setColor(it) }
    }
    tableHeaderLabel.text = historySectionPM.decisionLabel
    tableHeaderAt.text = historySectionPM.dateLabel
    tableHeaderLabel.styleBody(theme)
    tableHeaderAt.styleBody(theme)

    // History entries, one row each
    historySectionPM.history.forEach { historyEntry ->
        addHistoryEntry(context, table, theme, historySectionPM, historyEntry)
    }
    flexboxLayout.addView(table)

    return view
}

private fun addHistoryEntry(
    context: Context,
    table: TableLayout,
    theme: Theme,
    historySectionPM: HistorySectionPM,
    historyEntry: HistoryEntry
) {
    val row = InflaterUtils.getInflater(context).inflate(R.layout.o, table, false)
    // Given in dp and converted to pixels below; it is negative so the row border reaches above
    // the row.
    val rowInsetFromTable = -2

    val rowBackground = GradientDrawable().apply {
        val borderWidth = DimensionUtils.dpToPx(1, context)
        shape = GradientDrawable.RECTANGLE
        setColor(Color.TRANSPARENT)
        cornerRadius = DimensionUtils.dpToPx(2, context).toFloat()
        setStroke(borderWidth, theme.colorPalette.tabsBorderColor)
    }

    // Negative top inset on the row background
    val verticalMarginDp = DimensionUtils.dpToPx(rowInsetFromTable, context)
    // The negative top inset draws the border from 2 dp above the row's top edge, so it overlaps
    // the edge of the row or header above it.
    val rowInset = InsetDrawable(rowBackground, 0, verticalMarginDp, 0, 0)

    row.background = rowInset

    // Style each cell
    // 1. Status icon
    row.findViewById<UCImageView>(R.id.n0).also {
        // A status of true picks the yes icon; false picks the no icon.
        val icon = if (historyEntry.status) UcIcons.getYesHistoryIcon(context) else UcIcons.getNoHistoryIcon(context)
        it.setImageDrawable(icon)
        it.styleIcon(theme)
    }

    // 2. Decision text
    row.findViewById<UCTextView>(R.id.o0).also {
        it.text = historyEntry.decisionText
        it.styleBody(theme)
    }

    // 3. Date
    row.findViewById<UCTextView>(R.id.k0).also {
        it.text = historyEntry.date
        it.styleBody(theme)
    }

    table.addView(row)
}

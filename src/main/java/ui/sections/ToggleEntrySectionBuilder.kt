/*
 * Builds one row from a ToggleEntryPM, made of an optional toggle, a name and an info icon. The
 * toggle is shown and bound only when the model has one. The info icon is shown only when an
 * onToggle callback is given, and tapping it passes the entry's id to that callback through
 * notifyToggleClick.
 */
package ui.sections

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.usercentrics.sdk.ui.R
import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.UCToggle
import consent.ui.AriaLabels
import theme.Theme
import icons.UcIcons
import utils.InflaterUtils

fun buildToggleEntrySectionView(
    context: Context,
    parent: ViewGroup,
    theme: Theme,
    toggleEntryPM: ToggleEntryPM,
    onToggle: ((String) -> Unit)?,
    ariaLabels: AriaLabels
): View {
    val view = InflaterUtils
        .getInflater(context)
        .inflate(R.layout.e, parent, false)

    val toggle = view.findViewById<UCToggle>(R.id.q)
    val name = view.findViewById<UCTextView>(R.id.r)
    val info = view.findViewById<UCImageView>(R.id.p)

    val uiToggle = toggleEntryPM.toggle
    val aria = toggleEntryPM.name

    uiToggle?.let {
        toggle.styleToggle(theme)
        toggle.bindLegacy(uiToggle)
        toggle.visibility = View.VISIBLE
        // The entry name also serves as the toggle's accessibility description.
        toggle.contentDescription = aria
    } ?: run {
        toggle.visibility = View.GONE
    }

    // Name
    name.text = aria
    name.contentDescription = aria

    // Marks the name as the accessibility label for the info icon.
    name.labelFor = info.id

    name.styleSmall(theme)

    // Info icon
    info.visibility = if (onToggle == null) View.GONE else View.VISIBLE
    info.contentDescription = ariaLabels.serviceInCategoryDetails
    info.setOnClickListener {
        notifyToggleClick(onToggle, toggleEntryPM, it)
    }
    info.setImageDrawable(
        UcIcons.getInfoIcon(context)
            ?.also { UcIcons.styleIcon(it, theme) }
    )

    return view
}

private fun notifyToggleClick(
    onToggle: ((String) -> Unit)?,
    toggleEntryPM: ToggleEntryPM,
    it: View?
) {
    // With a null callback the click does nothing; the clicked view is not passed on.
    onToggle?.invoke(toggleEntryPM.id)
}

/* Stand-in for the Usercentrics SDK's UCToggle (com.usercentrics.sdk.ui.components): a plain local replacement written from this app's calls: a switch bound to a toggle group; no network. */
package com.usercentrics.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.Switch
import theme.Theme
import widget.toggle.Toggle
import widget.toggle.ToggleGroup

class UCToggle(context: Context, attrs: AttributeSet?) : Switch(context, attrs), Toggle {

    override var currentState: Boolean
        get() = isChecked
        set(value) {
            isChecked = value
        }

    override fun setListener(listener: ((Boolean) -> Unit)?) {
        setOnCheckedChangeListener(listener?.let { CompoundButton.OnCheckedChangeListener { _, checked -> it(checked) } })
    }

    override fun dispose() {
        setOnCheckedChangeListener(null)
    }

    /** The switch keeps the platform's look whatever the theme. */
    fun styleToggle(theme: Theme) {
    }

    /** Takes [group]'s state and keeps it in step with the group. */
    fun bindLegacy(group: ToggleGroup) {
        group.bind(this)
    }
}

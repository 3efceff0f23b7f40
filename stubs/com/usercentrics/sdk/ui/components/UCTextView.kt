/* Stand-in for the Usercentrics SDK's UCTextView (com.usercentrics.sdk.ui.components): a plain local replacement written from this app's calls; no network. */
package com.usercentrics.sdk.ui.components

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import theme.Theme
import utils.DimensionUtils

open class UCTextView : TextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun styleBody(theme: Theme, hasMarginBottom: Boolean = false) {
        style(14f, false)
        if (hasMarginBottom) {
            setPadding(paddingLeft, paddingTop, paddingRight, DimensionUtils.dpToPx(8, context))
        }
    }

    fun styleSmall(theme: Theme, makeItBold: Boolean = false) {
        style(12f, makeItBold)
    }

    protected fun style(sizeSp: Float, bold: Boolean) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTypeface(Typeface.DEFAULT, if (bold) Typeface.BOLD else Typeface.NORMAL)
        // Text is always dark grey here, unlike the Usercentrics view, which colours text from the
        // theme.
        setTextColor(Color.DKGRAY)
    }
}

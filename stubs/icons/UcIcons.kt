/* Stand-in for the Usercentrics UI's icons (icons.UcIcons as this app's files import it): a plain local replacement written from this app's calls; the icons are one-colour placeholder dots. */
package icons

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import theme.Theme
import utils.DimensionUtils

object UcIcons {

    fun getYesHistoryIcon(context: Context): Drawable = dot(context, Color.rgb(0x2E, 0x7D, 0x32))

    fun getNoHistoryIcon(context: Context): Drawable = dot(context, Color.rgb(0xC6, 0x28, 0x28))

    fun getInfoIcon(context: Context): Drawable? = dot(context, Color.GRAY)

    /** The placeholder dots keep their own colour whatever the theme. */
    fun styleIcon(icon: Drawable, theme: Theme) {
    }

    private fun dot(context: Context, color: Int): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
        val size = DimensionUtils.dpToPx(16, context)
        setSize(size, size)
    }
}

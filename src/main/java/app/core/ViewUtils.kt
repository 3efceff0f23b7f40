package app.core

import android.content.Context
import android.graphics.Color

object ViewUtils {
    @JvmStatic
    fun pxToDp(px: Int, context: Context): Float {
        // Zero or negative input gives 0.
        return (if (px <= 0) 0f else px / context.resources.displayMetrics.density)
    }

    @JvmStatic
    fun dpToPx(dp: Int, context: Context?): Int {
        if (context == null) {
            return 0
        }

        // Adding 0.5 rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 5; a null context
        // gives 0.
        return (if (dp <= 0) 0 else dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    // An 8-digit value is read as RRGGBBAA; the alpha byte is moved to the front for Color.parseColor
    @JvmStatic
    fun parseHexColor(colorHex: String): Int {
        var modified = colorHex
        // Other lengths pass through unchanged. Example: "FF000080" becomes "#80FF0000".
        if (colorHex.length == 8) {
            modified = "${colorHex.substring(6)}${colorHex.substring(0, 6)}"
        }
        return Color.parseColor("#$modified")
    }
}

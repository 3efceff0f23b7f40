/* Stand-in for the Usercentrics UI's DimensionUtils (utils package as this app's files import it): a plain local replacement written from this app's calls. */
package utils

import android.content.Context
import kotlin.math.roundToInt

object DimensionUtils {

    fun dpToPx(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}

/*
 * Builds color variants from a hex string: each method parses it into RgbColor, changes the red,
 * green and blue channels, and turns the result back into hex. Shades blend the color with white,
 * while lightening adds a fixed amount to each channel.
 */
package color

import com.usercentrics.sdk.ui.color.UsercentricsShadedColor
import kotlin.math.floor
import kotlin.math.min

internal object ShadedColorGenerator {

    private val WHITE_COLOR = RgbColor(255, 255, 255)

    /**
     * The ratio expression reduces to weight itself, so weight is the share of the original color
     * and the rest is white; with weight .16, red 100 becomes floor(100 * .16 + 255 * .84) = 230.
     */
    private fun mixWithWhite(color: RgbColor, weight: Double): String = ((weight * 2 - 1 + 1) / 2.0).let { ratio ->
        val whiteRatio = 1 - ratio
        val r = color.red * ratio + WHITE_COLOR.red * whiteRatio
        val b = color.blue * ratio + WHITE_COLOR.blue * whiteRatio
        val g = color.green * ratio + WHITE_COLOR.green * whiteRatio
        color.copy(
            red = floor(r).toInt(),
            blue = floor(b).toInt(),
            green = floor(g).toInt()
        )
    }
        .toHex()

    // The shades are created from the computed color, mixing it with white according to predefined weights in order to create 3 different values.
    fun generateShadedColor(baseHexColor: String): UsercentricsShadedColor = RgbColor.fromHex(baseHexColor).let { color ->
        UsercentricsShadedColor(
            color.toHex(),
            mixWithWhite(color, .8),
            mixWithWhite(color, .16),
            mixWithWhite(color, .02),
        )
    }

    /**
     * Adds lightenColorBy times 255 to each channel, capped at 255 and then truncated; red 200
     * with 0.1 gives 225.5, which becomes 225.
     */
    fun lightenColor(baseHexColor: String, lightenColorBy: Double) = RgbColor.fromHex(baseHexColor).let { currentColor ->
        val red = min(255.0, currentColor.red + 255 * lightenColorBy)
        val green = min(255.0, currentColor.green + 255 * lightenColorBy)
        val blue = min(255.0, currentColor.blue + 255 * lightenColorBy)
        currentColor.copy(
            red = red.toInt(),
            blue = blue.toInt(),
            green = green.toInt()
        ).toHex()
    }
}

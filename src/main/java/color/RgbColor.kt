package color

/**
 * A colour by its red, green and blue channels (0..255), read from and written as "#RRGGBB".
 */
internal data class RgbColor(val red: Int, val green: Int, val blue: Int) {

    fun toHex(): String = String.format("#%02X%02X%02X", red, green, blue)

    companion object {
        /**
         * Reads "#RRGGBB" or "RRGGBB"; the short form "#RGB" doubles each digit. Anything else
         * throws IllegalArgumentException.
         */
        fun fromHex(hex: String): RgbColor {
            var digits = hex.trim().removePrefix("#")
            if (digits.length == 3) {
                digits = digits.map { "$it$it" }.joinToString("")
            }
            require(digits.length == 6) { "Invalid hex color: $hex" }
            val value = digits.toIntOrNull(16) ?: throw IllegalArgumentException("Invalid hex color: $hex")
            return RgbColor((value shr 16) and 0xFF, (value shr 8) and 0xFF, value and 0xFF)
        }
    }
}

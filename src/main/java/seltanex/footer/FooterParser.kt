/*
 * Reads the footer from JSON and falls back to the default footer's values.
 */
package seltanex.footer

import org.json.JSONObject

object FooterParser {
    /**
     * A null object yields the default footer. Without a background colour the footer takes the
     * header's.
     */
    fun parseFooter(footerJSON: JSONObject?): Footer {
        if (footerJSON == null) {
            return Footer.DEFAULT
        }
        // The default "" stands for an absent key, so a missing and an empty background_color both
        // give a white, inheriting footer.
        val backgroundColor = footerJSON.optString("background_color", "")
        return if (backgroundColor.isEmpty()) {
            Footer(Footer.DEFAULT.bgColor, true)
        } else {
            Footer(backgroundColor, false)
        }
    }
}

/*
 * Turns an optional JSON header configuration into a SeltaNexHeader. From a JSON object, each
 * field is read by key, and the two button minimum sizes come from nested objects holding width
 * and height. For null input, a fixed default header is returned instead.
 */
package seltanex.header

import app.core.getStringOrNull
import org.json.JSONObject

object SeltaNexHeaderParser {
    /**
     * Only a null argument yields the default header. If a required key is missing or has the
     * wrong type, org.json throws JSONException out of this method, so an incomplete object does
     * not fall back to the default.
     */
    fun parseHeader(headerJSON: JSONObject?): SeltaNexHeader {
        return headerJSON?.let {

            val backgroundColor = headerJSON.getString("header_background_color")
            val title = headerJSON.getString("title_text")
            // Despite its name, subTitle holds the next button text and is passed as
            // nextButtonText.
            val subTitle = headerJSON.getString("next_button_text")
            val finishBtnTitle = headerJSON.getString("finish_button_text")
            val countDownTimer = headerJSON.getString("countdown_text")
            // Each nested size object is looked up twice, once for each dimension, and both
            // lookups need an object with integer width and height.
            val finishBtnMinWidth = headerJSON.getJSONObject("finish_button_minimum_size").getInt("width")
            val finishBtnMinHeight = headerJSON.getJSONObject("finish_button_minimum_size").getInt("height")
            val nextBtnMinWidth = headerJSON.getJSONObject("next_button_minimum_size").getInt("width")
            val nextBtnMinHeight = headerJSON.getJSONObject("next_button_minimum_size").getInt("height")
            val nextBtnColor = headerJSON.getString("next_button_color")
            val finishBtnColor = headerJSON.getString("finish_button_color")
            val pageIndicatorColor = headerJSON.getString("page_indicator_color")
            val pageIndicatorSelectedColor = headerJSON.getString("page_indicator_color_selected")
            val minHeaderHeight = headerJSON.getInt("minimum_header_height")
            val closeBtnColor = headerJSON.getString("close_button_color")
            val chevronColor = headerJSON.getString("chevron_color")
            // The spinner tint is the only value read through getStringOrNull, and its result is
            // stored as the nullable spinnerColor.
            val spinnerColor: String? = headerJSON.getStringOrNull("spinner_tint_color")

            // All arguments are positional, so their order must match the SeltaNexHeader
            // constructor; swapping two Strings would still compile.
            SeltaNexHeader(backgroundColor, title, subTitle, finishBtnTitle, countDownTimer,
                    finishBtnMinWidth, finishBtnMinHeight, nextBtnMinWidth, nextBtnMinHeight, nextBtnColor,
                    finishBtnColor, pageIndicatorColor, pageIndicatorSelectedColor, minHeaderHeight, closeBtnColor, chevronColor,
                    spinnerColor)
        // Default header used when no header configuration is given
        } ?: SeltaNexHeader("D9D9D9", "<font color='#3a3a3a'>Some websites</font>",
                "<font color='#ffffff'>Next</font>", "<font color='#ffffff'>Finish</font>", "<font color='#5D5D5D'><b>%s</b></font>",
                60, 20, 60, 20, "527FBD", "527FBD",
                "AAAAAA", "527FBD", 55, "5D5D5D", "ffffff", "737373")
    }
}

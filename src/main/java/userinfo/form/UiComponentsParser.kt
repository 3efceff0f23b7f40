/*
 * Builds UiComponents from an optional JSON string, falling back to fixed defaults so that a
 * result is returned for null input and for input that is not valid JSON. Null input and a
 * JSONException both produce the same default no-ad message and a form with an empty title. Inside
 * the user_info_form and no_ad sections, each unset key takes its own default.
 */
package userinfo.form

import com.draratix.android.sdk.utility.DraraTixLog
import org.json.JSONException
import org.json.JSONObject
import seltanex.footer.Footer
import seltanex.footer.FooterParser

object UiComponentsParser {
    fun parseUiComponents(uiData: String?): UiComponents {
        if (uiData == null) {
            val noAd = NoAdMessage("This ad is not available based on your response. Tap close or the back key to continue.", 18, "#282828")
            val footer = Footer.DEFAULT
            val userInfoName = UserInfoForm("", "FFFFFF", 16, footer)
            return UiComponents(noAd, userInfoName)
        }

        try {
            val jo = JSONObject(uiData)
            // A missing user_info_form section gives the default form without touching the rest of
            // the input.
            val userInfoName = if (!jo.has("user_info_form")) {
                val footer = Footer.DEFAULT
                UserInfoForm("", "FFFFFF", 16, footer)
            } else {
                // getJSONObject sits outside the inner try, so a user_info_form value that is not
                // an object throws a JSONException to the outer catch, and both parts fall back to
                // defaults.
                val userInfo = jo.getJSONObject("user_info_form")
                try {
                    val title = userInfo.optString("title", "")
                    val titleColor = userInfo.optString("title_color", "FFFFFF")
                    val titleSize = userInfo.optInt("title_size", 16)
                    val footer = Footer.DEFAULT
                    // Any exception from FooterParser lands in the catch below, which also resets
                    // title, color and size to their defaults.
                    val actualFooter = FooterParser.parseFooter(userInfo.optJSONObject("footer"))
                    UserInfoForm(title, titleColor, titleSize, actualFooter)
                } catch (ex: Exception) {
                    val footer = Footer.DEFAULT
                    UserInfoForm("", "FFFFFF", 16, footer)
                }
            }

            val noAd = if (jo.has("no_ad")) {
                // As with the form, a no_ad value that is not an object reaches the outer catch,
                // which discards the form that was already parsed.
                val noAd = jo.getJSONObject("no_ad")
                try {
                    val title = noAd.optString("title",  "This ad is not available based on your response. Tap close or the back key to continue.")
                    val titleColor = noAd.optString("title_color", "#282828")
                    val titleSize = noAd.optInt("title_size", 18)
                    NoAdMessage(title, titleSize, titleColor)
                } catch (e: JSONException) {
                    NoAdMessage("This ad is not available based on your response. Tap close or the back key to continue.", 18, "#282828")
                }
            } else {
                NoAdMessage("This ad is not available based on your response. Tap close or the back key to continue.", 18, "#282828")
            }
            return UiComponents(noAd, userInfoName)
        } catch (e: JSONException) {
            DraraTixLog.e("Exception parsing UI Components")
        }
        // Reached only after the outer catch has logged a JSONException; rebuilds the same
        // defaults used for null input.
        val noAd = NoAdMessage("This ad is not available based on your response. Tap close or the back key to continue.", 18, "#282828")
        val footer = Footer.DEFAULT
        val userInfoName = UserInfoForm("", "FFFFFF", 16, footer)
        return UiComponents(noAd, userInfoName)
    }
}

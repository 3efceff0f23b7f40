/*
 * Turns a JSON reply into a NavigationDecision, falling back to NavigationAllowed for anything it
 * can't use.
 */
package app.core

import org.json.JSONException
import org.json.JSONObject

internal fun String.toNavigationDecision(): NavigationDecision {
    return try {
        val jsonObject = JSONObject(this)
        // A missing "decision" key throws JSONException, which ends in NavigationAllowed.
        val decision = jsonObject.getString("decision")
        val url = jsonObject.getStringOrNull("url")
        when (decision) {
            "NAVIGATION_ALLOWED" -> NavigationAllowed
            "NAVIGATION_BLOCKED" -> NavigationBlocked
            "NAVIGATION_REDIRECTED" -> {
                // For example, {"decision":"NAVIGATION_REDIRECTED"} with no url yields
                // NavigationAllowed.
                if (url != null) {
                    NavigationRedirected(url)
                } else {
                    NavigationAllowed
                }
            }
            "OPEN_OUTSIDE_APPLICATION" -> OpenExternally
            else -> NavigationAllowed
        }
    } catch (e: JSONException) {
        // An unparseable response allows the navigation to proceed.
        NavigationAllowed
    }
}

/*
 * Reads a JSON string field, giving null when the key is absent or holds JSON null.
 */
package app.core

import org.json.JSONObject

internal fun JSONObject.getStringOrNull(
    key: String
): String? {
    return if (isNull(key)) null else getString(key)
}

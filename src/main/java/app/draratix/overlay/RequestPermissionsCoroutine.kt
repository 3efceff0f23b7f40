/*
 * Parses a JSON array of permission names and asks the system for them on the browser activity
 * under the given request code.
 */
package app.draratix.overlay

import androidx.core.app.ActivityCompat
import com.draratix.android.sdk.overlay.DraraTixBrowserActivity
import org.json.JSONArray

internal class RequestPermissionsCoroutine(
    private val presenter: BrowserPresenter,
    private val permissionsJson: String,
    private val requestCode: Int
) {
    suspend operator fun invoke() {
        presenter.view?.let {
            // Parsing happens only when a view exists; a string that is not a JSON array makes
            // JSONArray throw JSONException.
            val permissionJsonArray = JSONArray(permissionsJson)
            val permissionsList = mutableListOf<String>()
            for (index in 0 until permissionJsonArray.length()) {
                permissionsList.add(permissionJsonArray.getString(index))
            }

            val permissionsArray = permissionsList.toTypedArray()
            ActivityCompat.requestPermissions(it as DraraTixBrowserActivity, permissionsArray, requestCode)
        }
    }
}

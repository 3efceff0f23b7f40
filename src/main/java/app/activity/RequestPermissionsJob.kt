package app.activity

import androidx.core.app.ActivityCompat
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray

/**
 * Requests the permissions listed in the given [permissionsJson] String param according to the given [requestCode].
 * [permissionsJson] is a string parsed to an JSONArray for iteration
 * [requestCode] is the request code for requestPermissions
 *
 * @see ActivityCompat.requestPermissions
 */
class RequestPermissionsJob(
    val requestCode: Int,
    val host: DraraTixBaseViewController,
    val permissionsJson: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Throws JSONException if permissionsJson is not a JSON array; getString below coerces
        // non-string entries to strings.
        val jsonArr = JSONArray(permissionsJson)
        val permissions = ArrayList<String>()

        for (i in 0 until jsonArr.length()) {
            permissions.add(jsonArr.getString(i))
        }

        // requestCode comes back with the result so the callback can match it to this request.
        ActivityCompat.requestPermissions(host.activity, permissions.toTypedArray(), requestCode)
    }
}

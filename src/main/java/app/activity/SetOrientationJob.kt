package app.activity

import android.content.pm.ActivityInfo
import app.core.ScreenUtils
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import kotlinx.coroutines.CoroutineScope

/**
 * Requests the given [orientation]. If [orientation] is portrait or landscape, it is always used. Otherwise, if
 * [allowAutoRotation] is false, the orientation is locked to the current screen orientation. If [allowAutoRotation]
 * is true and [orientation] is "none", the sensor decides the orientation.
 */
class SetOrientationJob(
    val host: DraraTixBaseViewController,
    val orientation: String,
    val allowAutoRotation: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Order matters: portrait and landscape win over allowAutoRotation, and "none" reaches the
        // sensor only when auto rotation is allowed. Any other string with auto rotation allowed
        // changes nothing. Each cast throws if browserCallbacks is not a
        // DraraTixOfferViewerActivity.
        when {
            orientation == "portrait" -> {
                (host.browserCallbacks as DraraTixOfferViewerActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            // Landscape follows the sensor, so either landscape side is allowed; portrait is
            // fixed.
            orientation == "landscape" -> {
                (host.browserCallbacks as DraraTixOfferViewerActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }

            !allowAutoRotation -> {
                (host.browserCallbacks as DraraTixOfferViewerActivity).requestedOrientation =
                    ScreenUtils.getScreenOrientation(host.activity)
            }

            orientation == "none" -> {
                (host.browserCallbacks as DraraTixOfferViewerActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }
        }
    }
}

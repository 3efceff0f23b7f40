package app.draratix

import android.webkit.URLUtil
import app.core.ErrorType
import device.info.DeviceInfoImpl

/**
 * Validates the endpoint to make sure that it's a valid URL that users can send requests to,
 * logging an error when it is not.
 *
 * @param endpointUrl The base URL that we are sending requests to.
 */
internal fun SdkController.validateEndpoint(endpointUrl: String) {
    // The cast throws ClassCastException if deviceInfo is any other implementation.
    with(applicationModule.deviceInfo as DeviceInfoImpl) {
        // An invalid URL is only logged, with level 4. Nothing is thrown.
        if (!URLUtil.isValidUrl(endpointUrl)) {
            loggingProvider.log(
                ErrorType.HYPRErrorInvalidEndpoint,
                "Invalid Endpoint: $endpointUrl",
                4
            )
        }
    }
}

package app.draratix

import android.webkit.URLUtil
import app.core.HYPRErrorType

/**
 * Validates the endpoint to make sure that it's a valid URL that users can send requests to,
 * logging an error when it is not.
 *
 * @param endpointUrl The base URL that we are sending requests to.
 */
internal fun SdkController.validateEndpoint(endpointUrl: String) {
    with(applicationModule) {
        // An invalid URL is only logged, with level 4. Nothing is thrown.
        if (!URLUtil.isValidUrl(endpointUrl)) {
            errorCaptureController.reportError(
                HYPRErrorType.HYPRErrorInvalidEndpoint,
                "Invalid Endpoint: $endpointUrl",
                4
            )
        }
    }
}

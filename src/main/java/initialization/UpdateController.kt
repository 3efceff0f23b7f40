/*
 * Fetches a new JS core over HTTP and applies it. requestJsUpdate wraps the download in a success
 * or failure result. applyJsUpgrade takes the downloaded text, writes it to storage and builds a
 * fresh SdkController that initializes from the current one.
 */
package initialization

import app.draratix.ControllerHolder
import app.draratix.FileExistsChecker
import app.draratix.FileChecker
import app.draratix.SdkController
import app.draratix.WriteCoreJsFile
import device.ErrorCaptureController
import network.ConnectionContext
import network.NetworkSuccessResponse
import network.RequestConfig
import network.performRequest
import sdk.init.JsUpgradeFailedResult
import sdk.init.JsUpgradeResult
import sdk.init.JsUpgradeSuccessResult
import sdk.init.UpgradeApplied
import sdk.init.UpgradeNoChange
import sdk.init.UpgradeResult

/**
 * Updates the JS core when it asks for a newer one: downloads it, stores it where the core loader
 * looks first, and starts an SDK core with it.
 */
class UpdateController(
    private val networkController: ConnectionContext,
    private val storageHelper: FileChecker,
    private val errorCaptureController: ErrorCaptureController,
) {
    suspend fun requestJsUpdate(url: String, timeoutMillis: Long): JsUpgradeResult {
        // The same int value fills both timeout arguments of RequestConfig.
        val timeout = timeoutMillis.toInt()
        val response = performRequest(url, RequestConfig(true, timeout, timeout), "GET", networkController)
        val body = (response as? NetworkSuccessResponse)?.body as? String
        // Success needs a NetworkSuccessResponse with a String body and a 2xx code; a success
        // response with code 304, or one with a non-string body, gives a failed result that
        // reports the code.
        return if (body != null && response.getStatusCode() in 200..299) {
            JsUpgradeSuccessResult(body)
        } else {
            JsUpgradeFailedResult("JS core download from $url failed (${response.getStatusCode()})")
        }
    }

    suspend fun applyJsUpgrade(sdkController: SdkController, newCoreJS: String): UpgradeResult {
        // The file is written before the new controller exists, so its initialize finds the new
        // core. The storage helper must also be a FileExistsChecker, or the cast throws.
        WriteCoreJsFile(storageHelper as FileExistsChecker, newCoreJS).write()
        val module = sdkController.applicationModule
        // The new controller reuses the current one's application context and distributor id.
        val upgraded = SdkController(module.applicationContext, module.distributorId)
        // Only a ControllerHolder state counts as applied; any other state reports no change.
        return when (val state = upgraded.initialize(sdkController)) {
            is ControllerHolder -> UpgradeApplied(state.value)
            else -> UpgradeNoChange
        }
    }
}

package initialization

import app.draratix.FileChecker
import device.ErrorCaptureController
import network.ConnectionContext

/** Updates of the JS core; ApplicationController only constructs it. */
class UpdateController(
    private val networkController: ConnectionContext,
    private val storageHelper: FileChecker,
    private val errorCaptureController: ErrorCaptureController,
)

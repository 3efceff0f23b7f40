/*
 * Creates the event controller; each call returns a fresh object with no members.
 */
package device

import app.jsengine.JsEngine
import network.ConnectionContext

object EventControllerFactory {
    fun create(jsEngine: JsEngine, errorCaptureController: ErrorCaptureController, networkController: ConnectionContext): EventController =
        object : EventController {}
}

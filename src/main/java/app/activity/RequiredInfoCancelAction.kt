/*
 * Tells the script engine that the required-information presentation was cancelled, and reaches
 * the engine through the scope's result listener.
 */
package app.activity

import app.jsengine.JsEngineBridge
import app.presentation.DefaultPresentationController

class RequiredInfoCancelAction(
    private val scope: PresentationCoroutineScope
) {
    suspend operator fun invoke() {
        val presentationController = scope.activityResultListener
        // The listener must be a DefaultPresentationController whose engine is a JsEngineBridge,
        // or the casts throw.
        val jsEngine = (presentationController as DefaultPresentationController).jsEngine as JsEngineBridge
        jsEngine.evaluate(
            "HYPRPresentationController.requiredInfoPresentationCancelled();"
        )
    }
}

/*
 * Reports that the required-information presentation completed to the script engine, passing the
 * collected parameters as JSON.
 */
package app.activity

import app.jsengine.JsEngineBridge
import app.presentation.DefaultPresentationController
import org.json.JSONObject

class RequiredInfoCompletedAction(
    private val scope: PresentationCoroutineScope,
    private val params: Map<*, *>?
) {
    suspend operator fun invoke() {
        // A map of age to "30" serialises to {"age":"30"}, which is inlined unquoted as a script
        // object literal argument.
        val json = JSONObject(params).toString()
        val presentationController = scope.activityResultListener
        val jsEngine = (presentationController as DefaultPresentationController).jsEngine as JsEngineBridge
        jsEngine.evaluate(
            "HYPRPresentationController.requiredInfoPresentationCompletedWithParams($json);"
        )
    }
}

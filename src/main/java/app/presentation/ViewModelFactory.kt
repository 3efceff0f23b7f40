/*
 * Creates ViewModelControllers that all unload through ViewModelController.removeViewModel. The
 * banner variant asks the script to bind a banner view model for the placement and uses the
 * identifier it returns; if the script returns null, it uses an empty identifier.
 */
package app.presentation

import app.jsengine.JsEngine

object ViewModelFactory {

    fun createBannerViewModel(
        jsEngine: JsEngine,
        placementName: String
    ): ViewModelController =
        ViewModelController(
            jsEngine = jsEngine,
            viewModelIdentifier = (jsEngine.evaluateForResult("HYPRPresentationController.bindBannerViewModel('$placementName');") as String?
                ?: ""),
            unloadFunctionName = "ViewModelController.removeViewModel"
        )

    fun createViewModel(jsEngine: JsEngine, viewModelIdentifier: String) =
        ViewModelController(
            jsEngine = jsEngine,
            viewModelIdentifier = viewModelIdentifier,
            unloadFunctionName = "ViewModelController.removeViewModel"
        )

    /**
     * This builds the same controller as createViewModel.
     */
    fun createViewModelWithId(jsEngine: JsEngine, viewModelIdentifier: String) =
        ViewModelController(
            jsEngine = jsEngine,
            viewModelIdentifier = viewModelIdentifier,
            unloadFunctionName = "ViewModelController.removeViewModel"
        )
}

/*
 * Passes x to applyIndex on the caller's dispatcher, only when a controller is present.
 */
package app.controller.actions

internal suspend fun ControllerIndexCoroutine(controllerHolder: ControllerHolder, x: Int) {
    controllerHolder.controllerReference.get()?.let {

            it.applyIndex(x)

    }
}

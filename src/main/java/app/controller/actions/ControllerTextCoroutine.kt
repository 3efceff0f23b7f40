/*
 * Hands x to applyText without switching dispatcher; skipped when the reference is null.
 */
package app.controller.actions

internal suspend fun ControllerTextCoroutine(controllerHolder: ControllerHolder, x: String) {
    controllerHolder.controllerReference.get()?.let {

            it.applyText(x)
    }
}

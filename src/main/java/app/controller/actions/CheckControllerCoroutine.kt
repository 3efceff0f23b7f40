package app.controller.actions

/**
 * Plain function, not suspending; it never switches dispatcher or touches the controller.
 */
internal fun CheckControllerCoroutine(controllerHolder: ControllerHolder, x: Boolean) {
    controllerHolder.controllerReference.get()?.let {
        // No action is taken on the controller here
    }
}

/*
 * Both extra commands default to no-ops; implementers override the ones they need.
 */
package app.controller.actions

/** A screen controller that carries out the JS view model's commands. */
interface ControllerBase : PresenterCommands {
    fun applyIndex(index: Int) {}
    fun applyText(text: String) {}
}

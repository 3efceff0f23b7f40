/*
 * Wraps an SdkController as a ControllerState, passing 0 to the parent constructor.
 */
package app.draratix

class ControllerHolder(
    draraTixController: SdkController,
) : ControllerState(0) {
    @JvmField
    val value: SdkController = draraTixController
}

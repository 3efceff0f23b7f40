/*
 * An on/off state with one optional listener and a release call.
 */
package widget.toggle

/**
 * An on/off control. The listener hears the state the user sets; [dispose] releases the control.
 */
interface Toggle {
    var currentState: Boolean

    fun setListener(listener: ((Boolean) -> Unit)?)

    fun dispose()
}

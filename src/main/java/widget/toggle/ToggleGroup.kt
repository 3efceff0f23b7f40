/*
 * Adds bind and unbind to a Toggle-like state and listener, so toggles can be attached and
 * detached.
 */
package widget.toggle

/**
 * Toggles bound together under one state (see [SyncedToggleGroup]).
 */
interface ToggleGroup {
    var currentState: Boolean

    fun setListener(listener: ((Boolean) -> Unit)?)

    fun bind(toggle: Toggle)

    fun unbind(toggle: Toggle)

    fun dispose()
}

package widget.toggle

import kotlin.properties.Delegates
import util.addIfAbsent

/**
 * A [ToggleGroup] that synchronizes the state between all bound toggles.
 */
class SyncedToggleGroup(initialState: Boolean) : ToggleGroup {

    private val toggles: MutableList<Toggle> = mutableListOf()
    private var listener: (Boolean) -> Unit = { }

    /**
     * The current state of the toggle group.
     *
     * This property is delegated to manage the state of the toggle group and its associated toggles.
     * It uses [Delegates.observable] to automatically update all bound toggles when the group's state changes.
     * The setter syncs the state of all toggles in the group with the group's state.
     *
     * @see [Delegates.observable]
     */
    override var currentState: Boolean by Delegates.observable(initialState) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            toggles.forEach { toggle ->
                if (toggle.currentState != newValue) {
                    toggle.currentState = newValue
                }
            }
        }
    }

    override fun setListener(listener: ((Boolean) -> Unit)?) {
        this.listener = listener ?: { }
    }

    /**
     * Adds the specified toggle to this group if not already present and links its state,
     * so that future state changes synchronize across all toggles in this group.
     */
    override fun bind(toggle: Toggle) {
        // A toggle that is already bound is left untouched.
        if (toggles.addIfAbsent(toggle)) {
            // The state is copied before the listener is attached, so this initial write cannot
            // call back into onStateChange.
            if (currentState != toggle.currentState) {
                toggle.currentState = currentState
            }

            toggle.setListener(::onStateChange)
        }
    }

    override fun unbind(toggle: Toggle) {
        toggle.setListener(null)
        toggles.remove(toggle)
    }

    /**
     * Disposes of the current toggle group. Also disposes every bound toggle.
     */
    override fun dispose() {
        toggles.forEach { t ->
            t.dispose()
        }
        toggles.clear()

        listener = { }
    }

    fun onStateChange(state: Boolean) {
        currentState = state

        // Called even when the state did not change, and only for changes coming from a bound
        // toggle; setting currentState directly never notifies this listener.
        listener.invoke(state)
    }

}

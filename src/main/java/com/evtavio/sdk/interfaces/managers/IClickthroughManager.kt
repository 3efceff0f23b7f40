package com.evtavio.sdk.interfaces.managers

/**
 * Defines the interface for managing audio ad click-through events.
 */
internal interface IClickthroughManager {

    /**
     * Property to hold callback functions that will be executed when a click-through event is performed,
     * with the clicked ad unit's id.
     */
    var onClickthroughPerformed: MutableList<(adUnitId: String?) -> Unit>
}

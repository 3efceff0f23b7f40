package com.evtavio.sdk.interfaces.managers

/**
 * Defines the interface for managing audio ad click-through events.
 */
internal interface IClickthroughManager {

    /**
     * Property to hold callback functions that will be executed when a click-through event is performed.
     */
    var onClickthroughPerformed: List<((shouldFollowClickthrough: Boolean) -> Unit)?>
}

package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.TrackingEvent

/**
 * Defines the interface for tracking event management on audio ads.
 */
internal interface ITrackingEventManager {

    /**
     * Holds callback functions that execute when an ad event is triggered.
     */
    var onTrackingEventFired: MutableList<(trackingEvent: TrackingEvent) -> Unit>
}

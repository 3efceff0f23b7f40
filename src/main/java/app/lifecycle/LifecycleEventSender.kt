/*
 * Each event name is published as-is with null data, and the view model's answer is dropped.
 */
package app.lifecycle

import app.presentation.EventPublisher

/** Sends a view's lifecycle events to its JS view model. */
class LifecycleEventSender(private val eventPublisher: EventPublisher) : LifecycleHandler {
    override fun dispatchEvent(event: String) {
        eventPublisher.publishEvent(event, null)
    }
}

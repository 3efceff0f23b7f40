/*
 * Identifies a moment by its amid string, with an optional custom event name.
 */
package com.evtavio.sdk.data.models

class Moment(
    val amid: String,
    val customEventName: String? = null
)

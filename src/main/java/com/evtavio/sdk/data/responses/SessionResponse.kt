/*
 * Wraps a single required Session object under the property name session.
 */
package com.evtavio.sdk.data.responses

data class SessionResponse(
    val session: Session
)

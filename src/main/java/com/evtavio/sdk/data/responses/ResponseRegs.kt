package com.evtavio.sdk.data.responses

/**
 * Whether COPPA and GDPR apply, as decided by the server for the session.
 */
data class ResponseRegs(
    val coppaApplies: Boolean,
    val gdprApplies: Boolean
)

package com.evtavio.sdk.data.requests

/**
 * Body of a session request.
 */
data class EvtavioSessionRequest(
    val app: App,
    val device: Device,
    val sdk: Sdk,
    val regs: Regs
)

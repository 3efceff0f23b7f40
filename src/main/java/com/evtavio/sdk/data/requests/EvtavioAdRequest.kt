package com.evtavio.sdk.data.requests

/**
 * Body of an ad request. Developer data is optional and sent as null when absent.
 */
data class EvtavioAdRequest(
    val session: Session,
    val app: App,
    val device: Device,
    val impression: Impression,
    val sdk: Sdk,
    val regs: Regs,
    val developerData: DeveloperData?
)

package com.evtavio.sdk.data.requests

/**
 * Regulatory signals: whether GDPR and COPPA apply (null when unknown), and the GPP, TCF and US
 * Privacy consent strings.
 */
data class Regs(
    val gdpr: Boolean?,
    val coppa: Boolean?,
    val consents: String?,
    val tcf: String?,
    val usp: String?
)

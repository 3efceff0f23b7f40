/*
 * Three outcomes, keeping an empty response apart from a failure.
 */
package com.evtavio.sdk.data.enums

/**
 * Outcome of an ad request: ads were returned, the request failed, or the server had no ad (204).
 */
enum class AdRequestResult {
    FINISHED,
    FAILED,
    NO_AD_AVAILABLE
}

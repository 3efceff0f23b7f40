/*
 * Lists five tracking modes; each Settings instance holds exactly one of them.
 */
package com.evtavio.sdk.data.requests

enum class TrackingPreference {
    NO_ADVERTISING_ID,
    ADVERTISING_ID,
    ADVERTISING_ID_WITH_FALLBACK,
    ONLY_ADVERTISING_ID,
    ONLY_CONTEXTUAL_SIGNALS
}

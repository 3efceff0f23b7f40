/*
 * Immutable request settings holding three boolean switches and one tracking preference.
 */
package com.evtavio.sdk.data.requests

data class Settings(
    val backgroundMode: Boolean,
    val sendGeoLocation: Boolean,
    val sendConsentStrings: Boolean,
    val trackingPreference: TrackingPreference
)

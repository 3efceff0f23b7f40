package com.evtavio.sdk

/**
 * Optional settings applied once when the SDK initializes. A null field leaves the SDK's own
 * default in place.
 */
data class EvtavioConfig(
    val forceTestAds: Boolean? = null,
    val sendGeoLocation: Boolean? = null,
    val sendAdvertisingId: Boolean? = null,
    val sendAndroidIdAsAFallback: Boolean? = null,
    val doNotSendAnyDeviceIdsForNonConsentedUsers: Boolean? = null,
    val onlySendContextualSignals: Boolean? = null,
    val sendConsentStrings: Boolean? = null
)

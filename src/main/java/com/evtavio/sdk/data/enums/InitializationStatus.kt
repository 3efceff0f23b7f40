/*
 * Two outcomes only, with no state for an initialization still running.
 */
package com.evtavio.sdk.data.enums

/**
 * Result of building the SDK's managers, passed to IEvtavioCallback.onSDKInitialized.
 */
enum class InitializationStatus {
    SUCCESS,
    FAILED
}

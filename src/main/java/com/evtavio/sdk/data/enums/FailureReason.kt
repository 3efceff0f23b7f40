/*
 * Tells a playback failure apart from a failed ad request.
 */
package com.evtavio.sdk.data.enums

/**
 * Why IEvtavioCallback.onAdFailed was called.
 */
enum class FailureReason {
    PLAYBACK_FAILED,
    REQUEST_FAILED
}

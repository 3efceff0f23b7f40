/*
 * Eight states a segment can move through, from starting to failing or being cancelled.
 */
package com.evtavio.sdk.data.callbacks

/**
 * Status changes of an ad segment, passed to IEvtavioCallback.onAdPlaybackStatusChanged.
 */
enum class AdPlaybackStatus {
    STARTED,
    SKIPPED,
    FINISHED,
    STOPPED,
    RESUMED,
    PAUSED,
    FAILED,
    CANCELED
}

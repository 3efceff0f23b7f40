/*
 * Three display modes, each a key for per-placement session data.
 */
package com.evtavio.sdk.data.enums

/**
 * How an ad is shown. The session's volume thresholds and country data are given per placement,
 * and the names are sent as they are in ad requests.
 */
enum class Placement {
    REWARDED,
    SKIPPABLE,
    BACKGROUND
}

/*
 * Groups four required display strings with an optional reportAd string, the only one that can be
 * null.
 */
package com.evtavio.sdk.data.responses

data class Labels(
    val raiseVolumeNotice: String,
    val unmuteNotice: String,
    val raiseVolumeButton: String,
    val closeAdButton: String,
    val reportAd: String?
)

package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.enums.Placement

/**
 * Represents the volume threshold for a specific placement.
 *
 * @param placement The placement at which the volume threshold is applied.
 * @param threshold The volume threshold value.
 */
data class VolumeThreshold(
    val placement: Placement,
    val threshold: Float
)

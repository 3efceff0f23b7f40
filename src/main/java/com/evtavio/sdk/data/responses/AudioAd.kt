/*
 * Open so subclasses can extend it; the companion banner defaults to null.
 */
package com.evtavio.sdk.data.responses

import com.evtavio.sdk.data.models.CompanionBanner

open class AudioAd(
    val duration: Float,
    val id: String,
    val companionBanner: CompanionBanner? = null
)

package com.evtavio.sdk.data.requests

/**
 * What the app can play: the accepted audio types and the companion banner it can show.
 */
data class Creative(
    val mimeTypes: List<String>,
    val companionBanner: CompanionBanner
)

package com.evtavio.sdk.data.requests

/**
 * Width and height in pixels.
 */
data class Size(
    val w: Int,
    val h: Int
)

/*
 * Wraps MediaItem.fromUri behind an instance method that callers can substitute.
 */
package com.evtavio.sdk.utility

import androidx.media3.common.MediaItem

/**
 * Makes the media item for an ad's audio clip URL.
 */
class MediaItemImp {
    fun fromUri(uri: String): MediaItem = MediaItem.fromUri(uri)
}

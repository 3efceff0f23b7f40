package com.evtavio.sdk.interfaces.managers

import androidx.media3.exoplayer.ExoPlayer

/**
 * Holds the player that plays the audio ads.
 */
interface IExoPlayerView {

    /**
     * The player currently attached, or null when none is.
     */
    var player: ExoPlayer?
}

/*
 * Each call creates a new ExoPlayer with default components; the caller owns it and must release
 * it.
 */
package com.evtavio.sdk.utility

import android.content.Context

import androidx.media3.exoplayer.ExoPlayer

/**
 * Builds the player that plays the audio ads. It must be called on the thread the player will
 * be used from, normally the main thread.
 */
class DefaultExoPlayerBuilderWrapper {
    fun build(context: Context): ExoPlayer = ExoPlayer.Builder(context).build()
}

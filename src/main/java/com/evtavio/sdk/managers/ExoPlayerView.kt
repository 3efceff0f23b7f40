/*
 * A blank Android View that implements IExoPlayerView, so PlaybackManager can attach its player
 * here and detach it on release.
 */
package com.evtavio.sdk.managers

import android.content.Context
import android.view.View

import androidx.media3.exoplayer.ExoPlayer

import com.evtavio.sdk.interfaces.managers.IExoPlayerView

/**
 * View that holds the ad player. Audio ads need no surface, so it draws nothing.
 */
class ExoPlayerView(context: Context) : View(context), IExoPlayerView {
    override var player: ExoPlayer? = null
}

/*
 * Stores a two-value state that setPaused writes and isResumed reads. It is volatile, so a write
 * on one thread is visible to reads on another.
 */
package com.evtavio.sdk.utility

import androidx.lifecycle.Lifecycle

/**
 * Lifecycle state of ad playback: RESUMED while the app is in the foreground and STARTED while
 * pauseLifeCycle() holds it in the background.
 */
class LifecycleOwnerWrapperImpl {
    @Volatile
    var currentState: Lifecycle.State = Lifecycle.State.RESUMED
        private set

    /**
     * True while the app is in the foreground, so playback may run.
     */
    val isResumed: Boolean
        get() = currentState.isAtLeast(Lifecycle.State.RESUMED)

    fun setPaused(paused: Boolean) {
        currentState = if (paused) Lifecycle.State.STARTED else Lifecycle.State.RESUMED
    }
}

package com.evtavio.sdk.data.enums

/**
 * Reasons an ad is held paused. Several can hold at once; playback resumes only when all are
 * removed.
 */
enum class PauseAdEnum {
    /** The app called pauseAd(). */
    PauseMethodCalled,
    /** The app went to the background (pauseLifeCycle()). */
    AppInBackground,
    /** The media volume dropped below the threshold of the current ad. */
    PhoneVolumeLowered,
    /** Another app took the audio focus. */
    AudioFocusLost
}

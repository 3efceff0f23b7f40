package com.draratix.android.sdk.activity

import network.PresentationController

/**
 * The controller behind an SDK screen. The network monitor tells it of a lost connection
 * through [m].
 */
abstract class DraraTixBaseViewController : PresentationController {
    abstract val m: ConnectionEvents

    /** What the screen does when the device's network goes: [o]. */
    interface ConnectionEvents {
        fun o()
    }
}

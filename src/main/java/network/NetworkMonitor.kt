/*
 * Screens register through addListener as base view controllers and unregister through
 * removeListener as presentation controllers.
 */
package network

import com.draratix.android.sdk.activity.DraraTixBaseViewController

/** Tells the screens that listen when the device loses its network. */
interface NetworkMonitor {
    fun addListener(listener: DraraTixBaseViewController)

    fun removeListener(listener: PresentationController)
}

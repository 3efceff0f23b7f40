/*
 * Six read-only members tied to one ad's screen: the ad, its result listener and event publisher,
 * the full-screen connector, and a network monitor with its no-connection dialog.
 */
package app.draratix

import app.presentation.ActivityResultListener
import app.presentation.EventPublisher
import fullscreen.FullScreenConnector
import network.NetworkMonitor
import userinfo.form.AdMetadata
import utility.InternetConnectionDialog

/**
 * What a module built for one ad holds beyond the shared services: the ad and the objects of its
 * screen.
 */
internal interface ControllerBase {
    val internetConnectionDialog: InternetConnectionDialog
    val networkConnectionMonitor: NetworkMonitor
    val ad: AdMetadata
    val activityResultListener: ActivityResultListener
    val eventPublisher: EventPublisher
    val fullScreenSharedConnector: FullScreenConnector
}

/*
 * Reports the device's power save state to the controller's web view container, passing the work
 * to the controller's power save mode listener.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope

/**
 * Reports the power save state of the device to the webview.
 */
class PowerStateReportJob(val host: DraraTixBaseViewController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The listener is cast to DefaultPowerSaveModeListener, so any other listener type throws
        // ClassCastException here.
        DraraTixLog.d("Reporting power state to webview")

        (host.powerSaveModeListener as DefaultPowerSaveModeListener).reportPowerState(
            host.webViewContainer
        )
    }
}

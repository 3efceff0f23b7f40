/*
 * Holds one shared DraraTixImpl, built once at object initialization under a supervisor job.
 */
package app.draratix

import webview.SystemWebViewAvailability
import kotlinx.coroutines.SupervisorJob

object AppScopes {
    @JvmField
    val CoroutineScope: DraraTixImpl = DraraTixImpl(
        SdkFactory(),
        SupervisorJob(),
        SystemWebViewAvailability(),
        MediationInfo(),
    )

    /**
     * Returns the same stored instance on every access; no new object is built.
     */
    @JvmStatic
    val scope: DraraTixImpl get() = CoroutineScope
}

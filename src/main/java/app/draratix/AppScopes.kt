package app.draratix

import app.coroutines.CoroutineScopeFactory
import kotlinx.coroutines.SupervisorJob

object AppScopes {
    @JvmField
    val CoroutineScope: DraraTixImpl = DraraTixImpl(
        SdkFactory(),
        SupervisorJob(),
        CoroutineScopeFactory.create(),
        BrowserEventInterface(),
    )

    /**
     * Returns the one instance that is created when the object is initialized.
     */
    @JvmStatic
    fun getScope() = CoroutineScope
}

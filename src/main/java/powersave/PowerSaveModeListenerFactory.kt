/*
 * Builds the power-save-mode listener for callers: each create call returns a new
 * DefaultPowerSaveModeListener over the given application context and power manager.
 */
package powersave

import android.content.Context
import android.os.PowerManager
import com.draratix.android.sdk.powersavemode.DefaultPowerSaveModeListener
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import kotlinx.coroutines.CoroutineScope

object PowerSaveModeListenerFactory {
    fun create(applicationContext: Context, powerManager: PowerManager, scope: CoroutineScope): PowerSaveModeListener =
        DefaultPowerSaveModeListener(applicationContext, powerManager)
}

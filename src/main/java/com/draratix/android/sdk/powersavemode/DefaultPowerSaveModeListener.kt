/*
 * Tracks power-save mode by registering itself as a receiver when constructed. While enabled, each
 * broadcast refreshes isPowerSaveMode from PowerManager. reportPowerState publishes the current
 * value to a web view's presenter as the event powerSaveModeChanged.
 */
package com.draratix.android.sdk.powersavemode

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager

/**
 * Registered for the power-save-mode broadcast while [enabled]; [isPowerSaveMode] is the last mode seen.
 */
class DefaultPowerSaveModeListener(
    val context: Context,
    private val powerManager: PowerManager,
) : BroadcastReceiver(), PowerSaveModeListener {
    /**
     * When false, broadcasts are ignored and the last value seen stays in place.
     */
    var enabled: Boolean = true

    @Volatile
    var isPowerSaveMode: Boolean = powerManager.isPowerSaveMode

    init {
        context.registerReceiver(this, IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED))
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (enabled) {
            isPowerSaveMode = powerManager.isPowerSaveMode
        }
    }

    /** Tells the JS view model of [webView] whether the device saves power. */
    fun reportPowerState(webView: webview.WebViewContainer) {
        webView.presenter?.sharedInterface?.publishEvent("powerSaveModeChanged", mapOf("isPowerSaveMode" to isPowerSaveMode))
    }
}

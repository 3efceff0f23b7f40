/*
 * Reads the device's Android ID from the secure settings provider. Any failure to read it is
 * logged and turned into a null result, so callers never see the exception.
 */
package com.evtavio.sdk.managers

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import com.evtavio.sdk.interfaces.utility.IAMDebug

internal class DeviceSettingsUtils {

    /**
     * The Android ID, or null when it cannot be read. Requests only ever carry its MD5 digest.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context, amDebug: IAMDebug): String? {
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            amDebug.log("Failed to read the device id: ${e.message}")
            null
        }
    }
}

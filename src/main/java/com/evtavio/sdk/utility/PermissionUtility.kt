/*
 * Answers one permission question for IPermissionUtility by asking ContextCompat whether the
 * permission is granted.
 */
package com.evtavio.sdk.utility

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.evtavio.sdk.interfaces.utility.IPermissionUtility

class PermissionUtility : IPermissionUtility {

    /**
     * Background playback runs in a foreground service, so the app must declare
     * FOREGROUND_SERVICE (a normal permission, granted once declared).
     */
    @RequiresApi(Build.VERSION_CODES.P)
    override fun hasBackgroundPermission(context: Context): Boolean {
        // Marked for API 28 because FOREGROUND_SERVICE exists from that level; callers on older
        // versions must not call it.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.FOREGROUND_SERVICE
        ) == PackageManager.PERMISSION_GRANTED
    }
}

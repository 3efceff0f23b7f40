/*
 * Answers a single permission question against the given Context.
 */
package com.evtavio.sdk.interfaces.utility

import android.content.Context

interface IPermissionUtility {

    /**
     * Whether the app holds the permission that background playback needs.
     */
    fun hasBackgroundPermission(context: Context): Boolean
}

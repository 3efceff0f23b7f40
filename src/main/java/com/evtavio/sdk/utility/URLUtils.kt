/*
 * Opens a link through an ACTION_VIEW intent and turns a missing handler into a false result
 * instead of an exception.
 */
package com.evtavio.sdk.utility

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object URLUtils {

    /**
     * Opens the URL in the app that handles it, usually the browser. A new task is started, so
     * any context works, including the application context.
     *
     * @return false when no app can open the URL.
     */
    fun openURL(context: Context, url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            // Only ActivityNotFoundException is caught; any other exception from startActivity
            // reaches the caller.
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}

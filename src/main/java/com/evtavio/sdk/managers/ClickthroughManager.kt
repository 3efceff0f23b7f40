/*
 * Rejects a null or empty URL, tries to open the URL through URLUtils, and on success notifies
 * each listener with the ad unit id, which may be null; CallbackManager is one of these listeners.
 * Failures are only logged, and an exception thrown while opening is also recorded with the error
 * handler.
 */
package com.evtavio.sdk.managers

import android.content.Context

import com.evtavio.sdk.interfaces.managers.IClickthroughManager
import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.services.exceptionhandler.ErrorHandler
import com.evtavio.sdk.services.exceptionhandler.UnknownError
import com.evtavio.sdk.utility.URLUtils

/**
 * Opens an ad's clickthrough URL and tells the listeners which ad unit was clicked.
 */
internal class ClickthroughManager(
    private val amDebug: IAMDebug,
    private val errorHandler: ErrorHandler
) : IClickthroughManager {

    override var onClickthroughPerformed: MutableList<(adUnitId: String?) -> Unit> = mutableListOf()

    /**
     * Listeners are told only when the URL was opened; a missing URL or no app to open it leaves
     * them untouched.
     */
    fun clickThrough(context: Context, url: String?, adUnitId: String?) {
        if (url.isNullOrEmpty()) {
            amDebug.log("Clickthrough ignored: the ad has no clickthrough URL.")
            return
        }
        try {
            // A false result is treated as no app being able to open the URL; it is logged but not
            // recorded as an error.
            if (URLUtils.openURL(context, url)) {
                // A listener that throws lands in the catch below, is recorded as a failed open,
                // and the remaining listeners are skipped.
                onClickthroughPerformed.toList().forEach { it.invoke(adUnitId) }
            } else {
                amDebug.log("Clickthrough failed: no app can open $url")
            }
        } catch (e: Exception) {
            amDebug.log("Clickthrough failed: ${e.message}")
            errorHandler.recordError(UnknownError(message = "Failed to open clickthrough URL: ${e.message}"))
        }
    }
}

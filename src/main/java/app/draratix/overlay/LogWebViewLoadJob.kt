/*
 * Writes a debug log entry naming the URL whose web view load started.
 */
package app.draratix.overlay

import com.draratix.android.sdk.utility.DraraTixLog

fun logWebViewLoad(url: String) {
    DraraTixLog.d("webViewLoadStarted $url")
}

/*
 * Fetches the default WebView user agent once and reuses it for the rest of the process.
 */
package com.evtavio.sdk.services

import android.content.Context
import android.webkit.WebSettings
import com.evtavio.sdk.interfaces.utility.IAMDebug

internal class WebUserAgentProvider {
  companion object {
    private var cachedUserAgent: String? = null

    fun getWebUserAgent(context: Context, amDebug: IAMDebug): String {
      // The companion's field is shared by all callers, so only the first call queries
      // WebSettings.
      if (cachedUserAgent == null) {
        cachedUserAgent =
            try {
              WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
              // A failure stores the empty string, so later calls return it and do not retry.
              amDebug.log("Failed to get default user agent: ${e.message}")
              ""
            }
      }

      return cachedUserAgent!!
    }
  }
}

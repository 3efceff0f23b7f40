/*
 * Supplies the connectivity-callback monitor for a given context.
 */
package network

import android.content.Context

object NetworkMonitorFactory {
    fun create(context: Context): NetworkMonitor {
        return ConnectivityNetworkMonitor(context)
    }
}

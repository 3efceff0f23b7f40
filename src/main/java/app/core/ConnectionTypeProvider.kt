/*
 * Names the active network's connection type, logs it and returns the label. Only a validated
 * network with internet capability gets a transport label. Every null outcome, including a missing
 * system service, collapses to "Undetermined".
 */
package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import androidx.core.content.getSystemService
import com.draratix.android.sdk.utility.DraraTixLog

class ConnectionTypeProvider(private val context: Context) : ConnectionInfo {
    override fun getConnectionType(): String {
        val connectivityManager = context.getSystemService<ConnectivityManager>()
        val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)

        val connectionType = when {
            // A network the system has not validated reports "Undetermined" whatever its
            // transport.
            capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> null
            !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> null
            // Transports are tested in this order, so a network with both Wi-Fi and VPN transports
            // reports "WIFI", not "VPN".
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                val telephonyManager = context.getSystemService<TelephonyManager>()
                // On cellular, roaming gives "roaming"; otherwise the legacy subtype name such as
                // "LTE" is used, and a null subtype falls through to "Undetermined".
                if (telephonyManager?.isNetworkRoaming == true) {
                    "roaming"
                } else {
                    connectivityManager?.activeNetworkInfo?.subtypeName
                }
            }
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "Bluetooth"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) -> "Wifi Aware"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN) -> "Lowpan"
            else -> null
        } ?: "Undetermined"

        DraraTixLog.d("Connection Type:$connectionType")
        return connectionType
    }
}

package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

import com.evtavio.sdk.R
import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.data.requests.Orientation
import com.evtavio.sdk.interfaces.utility.DeviceInformationCollector
import com.evtavio.sdk.interfaces.utility.IAMDebug

/**
 * Concrete implementation of the [DeviceInformationCollector] interface.
 * This class is responsible for collecting device information, such as the device model,
 * orientation, network type and carrier name.
 * @property context The application context.
 * @property amDebug The debugging utility.
 */
class AndroidDeviceInformationCollector(
    private val context: Context,
    private val amDebug: IAMDebug,
    private val networkUtility: NetworkUtility
): DeviceInformationCollector {

    /**
     * Stores the Wi-Fi connection state.
     * This is used to determine the user's connection mode.
     */
    private var isConnectionWiFi = false

    /**
     * Unknown value for data points collected.
     */
    private val unKnownValue = "Unknown"

    /**
     * Retrieves the device model.
     * This function uses [Build.MODEL] to retrieve the device model.
     * @return The device model.
     */
    override fun getDeviceModel(): String {
        return try {
            Build.MODEL
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the device model: ${e.message}")
            unKnownValue
        }
    }

    /**
     * Retrieves the device orientation.
     * This function uses the `is_landscape` boolean resource to determine the device orientation.
     * @return The device orientation.
     */
    override fun getDeviceOrientation(): Orientation {
        return try {
            // This reads a boolean resource, so the result follows whichever resource set the
            // current configuration selects.
            if (context.resources.getBoolean(R.bool.is_landscape)) {
                Orientation.LANDSCAPE
            } else {
                Orientation.PORTRAIT
            }
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the device orientation: ${e.message}")
            // Any failure defaults to PORTRAIT, so callers always get a value.
            Orientation.PORTRAIT
        }
    }

    /**
     * Retrieves the type of network that the device is connected to.
     * This function uses [ConnectivityManager] to check for Wi-Fi or cellular connections and returns
     * the mapped bandwidth type based on the connection type.
     * @return The bandwidth type as a [Bandwidth] enum, or null if unable to determine the type.
     */
    @SuppressLint("MissingPermission")
    override fun getNetworkType(): Bandwidth? {
        return try {
            // A missing ConnectivityManager or no active network gives null capabilities, which
            // falls through to a null result.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val networkCapabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
            // This cast runs even on Wi-Fi. A null service makes it throw, and the catch then
            // returns null.
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            when {
                // If the device is connected via Wi-Fi, return Bandwidth.WIFI
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> {
                    Bandwidth.WIFI
                }
                // If the device is connected via cellular, determine the network type
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> {
                    networkUtility.getNetworkTypeName(telephonyManager)
                }
                // Return null if neither Wi-Fi nor cellular is available
                else -> {
                    null
                }
            }
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the carrier name: ${e.message}")
            null
        }
    }

    /**
     * Retrieves the carrier name.
     * This function uses [TelephonyManager] to retrieve the name of the network operator.
     * If the connection is via Wi-Fi, the function returns an unknown value.
     * @return The carrier name, or an unknown value if not available.
     */
    override fun getCarrierName(): String {
        return try {
            if (isConnectionWiFi) {
                unKnownValue
            } else {
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                val operatorName = telephonyManager?.networkOperatorName
                // If operatorName is null, the assertion throws and the catch still returns
                // Unknown. An empty name also gives Unknown.
                if (telephonyManager != null && operatorName!!.isNotEmpty()) {
                    operatorName
                } else {
                    unKnownValue
                }
            }
        } catch (e: Exception) {
            amDebug.log("Failed to retrieve the carrier name: ${e.message}")
            unKnownValue
        }
    }
}

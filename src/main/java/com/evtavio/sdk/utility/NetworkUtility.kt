package com.evtavio.sdk.utility

import android.annotation.SuppressLint
import android.os.Build
import android.telephony.TelephonyManager
import com.evtavio.sdk.data.requests.Bandwidth
import com.evtavio.sdk.interfaces.utility.INetworkUtility

class NetworkUtility: INetworkUtility {
    private val unKnownValue: String = "Unknown";
    private val networkSubType3G: String = "3G";
    private val networkSubType4G: String = "4G";
    private val networkSubType5G: String = "5G";
    private val networkSubType5GNR: String = "5G (NR)";
    private val networkNRString: String = "NR";

    /**
     * GPRS, EDGE, CDMA and 1xRTT are grouped under _3G with the other listed types; any unlisted
     * type, including unknown, gives null.
     */
    private fun getNetworkTypeString(networkType: Int): Bandwidth? {
        var bandwidth: Bandwidth? = null
        when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B,
            TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP
            -> bandwidth = Bandwidth._3G
            TelephonyManager.NETWORK_TYPE_LTE
            -> bandwidth = Bandwidth._4G
            TelephonyManager.NETWORK_TYPE_NR
            -> bandwidth = Bandwidth._5G
        }
        return bandwidth
    }

    @SuppressLint("MissingPermission")
    override fun getNetworkTypeName(telephonyManager: TelephonyManager): Bandwidth? {
        // check if API level 30 or later
        var bandwidth: Bandwidth? = null
        // From API 30 on, an "NR" network specifier takes precedence over dataNetworkType; older
        // versions use networkType.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // check if the network specifier contains the string "NR"
            if (telephonyManager.networkSpecifier != null) {
                // This is a case-sensitive substring match, so any specifier containing "NR"
                // counts as 5G.
                if (telephonyManager.networkSpecifier
                        .contains(networkNRString)
                ) {
                    return Bandwidth._5G
                }
            }

            // otherwise, check the data network type for the network type
            // values and return them
            return getNetworkTypeString(telephonyManager.dataNetworkType)
        } else {
            // check the network type for the network type values and return them
            bandwidth = getNetworkTypeString(telephonyManager.networkType)
        }

        // if the network type is not available or identifiable, return null
        return bandwidth
    }

}

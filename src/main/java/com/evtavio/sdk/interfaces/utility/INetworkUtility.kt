/*
 * Turns the state a TelephonyManager reports into one of the Bandwidth generations.
 */
package com.evtavio.sdk.interfaces.utility

import android.telephony.TelephonyManager
import com.evtavio.sdk.data.requests.Bandwidth

interface INetworkUtility {

    /**
     * The generation of the cellular network, or null when it cannot be told.
     */
    fun getNetworkTypeName(telephonyManager: TelephonyManager): Bandwidth?
}

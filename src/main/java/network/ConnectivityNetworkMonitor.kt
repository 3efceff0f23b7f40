/*
 * Watches the default network and tells each registered controller when it is lost. The callback
 * is registered with ConnectivityManager only while listeners are held: adding the first listener
 * registers it, and the removal that empties the set unregisters it. onLost casts each listener to
 * DraraTixBaseViewController and calls notifyInternetLoss on its connection events, while
 * onAvailable does nothing.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * A class to track network status changes
 */
internal class ConnectivityNetworkMonitor(
    private val context: Context
) : ConnectivityManager.NetworkCallback(), NetworkMonitor {

    private val listeners: HashSet<PresentationController> = HashSet()
    override fun addListener(listener: DraraTixBaseViewController) {
        listeners.add(listener)

        if (listeners.size == 1) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.registerDefaultNetworkCallback(this)
        }
    }

    override fun removeListener(listener: PresentationController) {
        // Unregistering happens only when this call really removed an entry and the set is now
        // empty; an IllegalStateException from ConnectivityManager is logged and swallowed.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            try {
                cm.unregisterNetworkCallback(this)
            } catch (ise: IllegalStateException) {
                DraraTixLog.d("Exception caught de-registering the network monitor")
            }
        }
    }

    override fun onAvailable(network: Network) {
        // Listeners take no action when the network becomes available
    }

    override fun onLost(network: Network) {
        listeners.forEach {
            val controller = it as DraraTixBaseViewController
            DraraTixLog.d("No internet connection detected.")
            controller.connectionEvents.notifyInternetLoss()
        }
    }
}

package com.evtavio.sdk.utility

import android.content.Context

import com.evtavio.sdk.interfaces.utility.IAMDebug
import com.evtavio.sdk.interfaces.utility.IAdvertisingIdClientCallback
import com.evtavio.sdk.managers.exceptions.EvtavioNullPointerException
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * A Thread runs only once, so each instance fetches the ID a single time. Callbacks must be
 * subscribed before start() or they miss the result.
 */
class EvtavioAdvertisingIdClient(val context: Context, private val amDebug: IAMDebug) : Thread()  {

    /**
     * Represents the string to be returned when the Advertising ID is not found
     * or if an exception occurs during the fetching process.
     */
    private val notFound = "NOT_FOUND"


    private var evtavioException: String = "Evtavio Exception Manager:"

    private var unExpectedError: String = "An unexpected error occurred:"

    /**
     * A list of callbacks that are notified with the advertising ID upon retrieval.
     */
    private val advertisingIdClientCallback: MutableList<IAdvertisingIdClientCallback> = mutableListOf()

    /**
     * Retrieves the advertising ID using Google's Advertising ID client.
     *
     * This function attempts to fetch the advertising ID of the device. If the ID
     * cannot be retrieved (e.g., due to device settings or an exception), it returns
     * a default "NOT_FOUND" value.
     *
     * @return The advertising ID as a String, or "NOT_FOUND" if the ID cannot be retrieved.
     */
    private fun getIdThread(context: Context): String {
        // getAdvertisingIdInfo blocks and throws if called on the main thread, which is why it
        // runs inside this thread.
        val adInfo: AdvertisingIdClient.Info = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: Exception) {
            // Lookup failures return NOT_FOUND instead of propagating. Callbacks therefore see
            // NOT_FOUND for a failed lookup and an empty string only for errors raised outside it.
            return notFound
        }
        // A null ID is also reported as NOT_FOUND.
        return adInfo.id ?: notFound
    }

    /**
     * Notifies all registered callbacks with the advertising ID.
     *
     * This function iterates over the list of subscribed callbacks and invokes
     * the [onAdvertisingIdRetrieve] method for each callback, passing the provided
     * advertising ID.
     *
     * @param advertisingId The advertising ID to send to all subscribed callbacks.
     */
    private fun notifyCallbacks(advertisingId: String) {
        // Callbacks are invoked on this worker thread, so any UI work inside them must be posted
        // to the main thread.
        advertisingIdClientCallback.forEach {
            it.onAdvertisingIdRetrieve(advertisingId)
        }
    }

    /**
     * Subscribes a callback to receive the advertising ID.
     *
     * This function allows you to register an object implementing the [IAdvertisingIdClientCallback]
     * interface to receive callbacks once the advertising ID is retrieved.
     *
     * @param observer The callback to subscribe for receiving advertising ID updates.
     */
    fun subscribeAdvertisingIdClient(observer: IAdvertisingIdClientCallback) {
        advertisingIdClientCallback.add(observer)
    }

    /**
     * Executes the main logic of the thread.
     *
     * This function runs in a separate thread and tries to fetch the advertising ID using
     * `getIdThread`. If successful, it notifies all subscribed callbacks. If any errors
     * occur, the error is logged, and an empty string is passed to the callbacks.
     * Once the process is complete, the thread interrupts itself.
     */
    override fun run() {
        try {
            val notifyCallbacksInvoked = getIdThread(context)
            notifyCallbacks(notifyCallbacksInvoked)
        } catch (e: EvtavioNullPointerException) {
            notifyCallbacks("")
            amDebug.log("$evtavioException ${e.message}")
        } catch (e: Exception) {
            notifyCallbacks("")
            amDebug.log("$unExpectedError ${e.message}")
        } finally {
            // This only sets this thread's interrupt flag, and the thread finishes when run
            // returns.
            interrupt()
        }
    }
}

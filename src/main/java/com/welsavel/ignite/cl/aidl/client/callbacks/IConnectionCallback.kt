package com.welsavel.ignite.cl.aidl.client.callbacks

/**
 * Reports the state of the connection to the Ignite service. Called on the main thread.
 */
interface IConnectionCallback {

    /** The service is bound and the client is authenticated. */
    fun onConnected()

    /** The connection could not be made or was lost; [error] says why, null on a requested disconnect. */
    fun onDisconnected(error: String?)
}

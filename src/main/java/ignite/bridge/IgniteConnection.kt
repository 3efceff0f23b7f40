/*
 * Declares connecting and disconnecting; each outcome reaches the given callback.
 */
package ignite.bridge

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback

/**
 * Connecting to and disconnecting from the Ignite service.
 */
interface IgniteConnection {

    fun connect(callback: IConnectionCallback)

    /**
     * The callback may be null; the connection is released either way.
     */
    fun disconnect(callback: IConnectionCallback?)
}

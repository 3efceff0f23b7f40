/*
 * Adapts the IIgniteService interface to IgniteServiceClient. Each call is forwarded with its
 * arguments and the client's result is returned, so this class keeps no state beyond the
 * connection.
 */
package service

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import ignite.bridge.IgniteServiceClient

/**
 * The [IIgniteService] handed out by IgniteServiceSdk: every call goes to the service [connection].
 */
class IgniteServiceImpl(private val connection: IgniteServiceClient) : IIgniteService {

    override fun isConnected(): Boolean = connection.isConnected()

    override fun connect(callback: IConnectionCallback) = connection.connect(callback)

    /**
     * A null callback is passed on as null.
     */
    override fun disconnect(callback: IConnectionCallback?) = connection.disconnect(callback)

    /**
     * A single-package install goes through the batch call as a one-element list, with a new empty
     * Bundle as its fourth argument.
     */
    override fun install(
        packageName: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        params: Bundle,
    ) = connection.installApplications(listOf(packageName), callback, params, Bundle())

    /**
     * params and extras are passed on unchanged and in the same order.
     */
    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        params: Bundle,
        extras: Bundle,
    ) = connection.getInventory(callback, params, extras)

    /**
     * taskId may be null and is forwarded as it is.
     */
    override fun cancelTask(taskId: String?, params: Bundle) = connection.cancelTask(taskId, params)
}

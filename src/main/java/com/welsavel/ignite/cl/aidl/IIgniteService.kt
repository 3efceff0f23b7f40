package com.welsavel.ignite.cl.aidl

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

/**
 * The Ignite service as the host app sees it. [IgniteServiceSdk.init] returns it; every call goes to
 * the separate service app through its bound connection.
 */
interface IIgniteService {

    /** True while the service is bound and the client holds a session from it. */
    fun isConnected(): Boolean

    /** Binds to the service and authenticates; the result goes to [callback]. */
    fun connect(callback: IConnectionCallback)

    /** Unbinds from the service; [callback] is told when the connection is gone. */
    fun disconnect(callback: IConnectionCallback?)

    /**
     * Asks the service to download and install the app [packageName]. Scheduling, start, progress
     * and the result go to [callback]; [params] is the request metadata (e.g. "partnerMetadata").
     */
    fun install(
        packageName: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        params: Bundle,
    )

    /** Asks the service for the package names of the apps it offers to install. */
    fun getInventory(callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?, params: Bundle, extras: Bundle)

    /** Asks the service to cancel the task [taskId]. */
    fun cancelTask(taskId: String?, params: Bundle)
}

/*
 * Base for request handlers that extend IgniteBaseClient with a remote service and logger;
 * subclasses implement handleRequest, receiving callback, metadata and action together in Params.
 */
package app.ignite.request

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import logging.IgniteLogger
import sdk.ignite.client.IgniteBaseClient
import aidl.RemoteService

internal abstract class ApiRequestHandler(
    service: RemoteService?,
    logger: IgniteLogger?,
) : IgniteBaseClient(service, logger) {
    /**
     * The callback may be null; both bundles are required.
     */
    data class Params(
        val callback: IResponseCallback<AppListResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle,
    )

    abstract fun handleRequest(params: Params)
}

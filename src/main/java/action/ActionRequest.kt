package action

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import logging.IgniteLogger
import sdk.ignite.client.IgniteBaseClient
import aidl.RemoteService

/**
 * Service and logger are handed to IgniteBaseClient unchanged and may both be null.
 */
abstract class ActionRequest(
    service: RemoteService?,
    logger: IgniteLogger?
) : IgniteBaseClient(service, logger) {

    /**
     * Represents specific request with all required parameters.
     *
     * [packageName]: Package name for the app we want to perform the action on.
     * [actionType]: Action type we want to perform.
     * [callback]: Callback with results, progress and possible errors.
     */
    data class Params(
        val packageName: String,
        val actionType: String,
        val metadata: Bundle,
        val callback: IResponseCallback<
            PerformActionResponse, Error, Progress>?
    )

    /**
     * Params.callback is nullable, so an implementation has to cope with having no callback to
     * report results, progress or errors to.
     */
    abstract fun performAction(params: Params)

}

/*
 * Base for task-info commands built on the shared client. Subclasses implement execute, which
 * takes a Params holding an optional task id, an optional typed response callback and a required
 * metadata bundle.
 */
package ignite.task

import android.os.Bundle
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import logging.IgniteLogger
import sdk.ignite.client.IgniteBaseClient
import aidl.RemoteService

abstract class TaskInfoCommand(
    remoteService: RemoteService?,
    logger: IgniteLogger?
) : IgniteBaseClient(remoteService, logger) {

    abstract fun execute(params: Params)

    data class Params(
        val taskId: String?,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val metadata: Bundle
    )
}

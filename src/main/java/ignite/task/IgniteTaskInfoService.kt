/*
 * Handles a task-info request. It returns early if the authorization and metadata check fails, and
 * does nothing when the task id is null. Otherwise it adds the SDK version to the metadata once.
 * It then runs three steps in order through one processor: a config-map step with true, a load
 * request that answers the caller's callback, and a config-map step with false.
 */
package ignite.task

import app.request.ApiCommandProcessor
import app.request.ConfigMapFactory
import app.request.LoadRequest
import auth.AuthSession
import logging.IgniteLogger
import sdk.ignite.client.IgniteBaseClient
import aidl.RemoteService

open class IgniteTaskInfoService(
    remoteService: RemoteService? = null,
    logger: IgniteLogger? = null,
    val config: AuthSession? = null
) : TaskInfoCommand(remoteService, logger) {

    override fun execute(params: Params) {
        // A null config counts as unauthorized, because the safe call yields null and null is not
        // equal to true.
        if (!validateMetadata(
                config?.isAuthorized() == true,
                params.metadata,
                params.callback,
                params.taskId,
                "getTaskInfo():"
            )
        )
            return

        params.taskId?.let { taskId ->
            execute(Unit) {
                logger?.log("[Ignite Svc Cxn API] getTaskInfo($taskId)")
                // The same enriched bundle goes to both config-map steps.
                val metadata = addSdkVersion(params.metadata)
                ApiCommandProcessor()
                    .add(ConfigMapFactory(service, logger, config, ConfigMapFactory.Params(taskId, params.callback, metadata, true)))
                    .add(LoadRequest(config, LoadRequest.Params(IgniteBaseClient.CallbackResponseListener(params.callback))))
                    .add(ConfigMapFactory(service, logger, config, ConfigMapFactory.Params(taskId, params.callback, metadata, false)))
                    .run()
            }
        }
    }
}

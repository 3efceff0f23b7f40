/*
 * Base for install-service requests: it passes the service and logger, either possibly null, to
 * IgniteBaseClient, and each subclass does its work in execute.
 */
package installer

import aidl.RemoteService
import logging.IgniteLogger
import sdk.ignite.client.IgniteBaseClient

/**
 * Base of the requests that are run from [RequestParams].
 */
abstract class BaseRequest(
    service: RemoteService?,
    logger: IgniteLogger?,
) : IgniteBaseClient(service, logger) {

    abstract fun execute(params: RequestParams)
}

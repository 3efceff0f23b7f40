package installer

import aidl.RemoteService
import logging.Logger2
import sdk.ignite.client.IgniteBaseClient

/**
 * Base of the requests that are run from [RequestParams].
 */
abstract class BaseRequest(
    service: RemoteService?,
    logger: Logger2?,
) : IgniteBaseClient(service, logger) {

    abstract fun execute(params: RequestParams)
}

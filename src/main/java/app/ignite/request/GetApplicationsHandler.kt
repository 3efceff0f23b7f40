/*
 * Handles the getApplications request: it checks authorization and metadata, then inside execute
 * runs three steps in order through ApiCommandProcessor.
 */
package app.ignite.request

import app.request.ApiCommandProcessor
import app.request.LoadRequest
import app.request.ServiceCall
import auth.AuthSession
import logging.IgniteLogger
import sdk.ignite.client.IgniteBaseClient
import aidl.RemoteService

internal class GetApplicationsHandler(
    service: RemoteService? = null,
    logger: IgniteLogger? = null,
    private val authSession: AuthSession? = null,
) : ApiRequestHandler(service, logger) {
    override fun handleRequest(params: ApiRequestHandler.Params) {
        // A null authSession counts as unauthorized; when validateMetadata returns false, no
        // service call is made.
        val isAuthorized = authSession?.isAuthorized() == true
        if (!validateMetadata(isAuthorized, params.metadata, params.callback, loggerDebugMessage = "getApplications():")) {
            return
        }

        this.execute(Unit) {
            logger?.log("[Ignite Svc Cxn API] getApplications(${params.callback})")
            val metadataJson = addSdkVersion(params.metadata)

            // The order is a service call with ignoreCache true, then a LoadRequest relaying to
            // the callback, then the same call with ignoreCache false; both calls share the
            // version-tagged metadata.
            ApiCommandProcessor()
                .add(ServiceCall(service, logger, authSession, ServiceCall.Params(callback = params.callback, metadata = metadataJson, action = params.action, ignoreCache = true)))
                .add(LoadRequest(authSession, LoadRequest.Params(targetCallback = IgniteBaseClient.CallbackResponseListener(params.callback))))
                .add(ServiceCall(service, logger, authSession, ServiceCall.Params(callback = params.callback, metadata = metadataJson, action = params.action, ignoreCache = false)))
                .run()
        }
    }
}

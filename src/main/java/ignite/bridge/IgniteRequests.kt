/*
 * Sends four kinds of request to the service, all through the same steps. Each public method first
 * returns without sending when validateMetadata answers false. Otherwise, inside execute, it logs
 * the call, takes addSdkVersion's result as the metadata and hands runChain a send lambda. That
 * lambda builds a new handler for each attempt, from a Command carrying the step's listener, the
 * caller's callback and whether this is the first attempt. The service, logger and session are
 * those current when the connection created this object.
 */
package ignite.bridge

import aidl.RemoteService
import android.os.Bundle
import app.dispatch.Command
import app.dispatch.FeatureHandlerFactory
import app.request.ApiCommandProcessor
import app.request.LoadRequest
import app.request.RemoteCall
import auth.AuthSession
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import logging.IgniteLogger
import sdk.ignite.client.IgniteBaseClient

/**
 * The requests of [IgniteServiceClient] that have no request class of their own: details,
 * inventory, perform action and cancel. Each is validated, then sent as the usual chain: a first
 * attempt that leaves error 14 to the chain, re-authentication, and a second attempt.
 */
internal class IgniteRequests(
    service: RemoteService?,
    logger: IgniteLogger?,
    private val authSession: AuthSession?,
) : IgniteBaseClient(service, logger) {

    fun getApplicationDetails(
        packageName: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        params: Bundle,
        extras: Bundle,
    ) {
        // isAuthorized is read now, on the caller's thread, before execute runs.
        if (!validateMetadata(isAuthorized(), params, callback, loggerDebugMessage = "getApplicationDetails():")) return
        execute(Unit) {
            logger?.log("[Ignite Svc Cxn API] getApplicationDetails($packageName)")
            val metadata = addSdkVersion(params)
            // The details query passes the package name, metadata and extras as separate
            // arguments.
            runChain(callback) { listener, firstAttempt ->
                service?.query(packageName, metadata, extras, handler(Command.AppDetailsCommand(listener, callback, firstAttempt)))
            }
        }
    }

    fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        params: Bundle,
        extras: Bundle,
    ) {
        if (!validateMetadata(isAuthorized(), params, callback, loggerDebugMessage = "getInventory():")) return
        execute(Unit) {
            logger?.log("[Ignite Svc Cxn API] getInventory()")
            val metadata = addSdkVersion(params)
            // Unlike details, inventory nests extras inside the metadata under "extras", passes a
            // null first argument and names the query "inventory".
            metadata.putBundle("extras", extras)
            runChain(callback) { listener, firstAttempt ->
                service?.query(null, "inventory", metadata, handler(Command.AppsPackagesCommand(listener, callback, firstAttempt)))
            }
        }
    }

    fun performAction(
        packageName: String,
        action: String,
        params: Bundle,
        callback: IResponseCallback<PerformActionResponse, Error, Progress>?,
    ) {
        if (!validateMetadata(isAuthorized(), params, callback, loggerDebugMessage = "performAction():")) return
        execute(Unit) {
            logger?.log("[Ignite Svc Cxn API] performAction($packageName, $action)")
            val metadata = addSdkVersion(params)
            // The action request names both the package and the action to perform on it.
            runChain(callback) { listener, firstAttempt ->
                service?.execute(packageName, action, metadata, handler(Command.PerformActionCommand(listener, callback, firstAttempt)))
            }
        }
    }

    /** A cancellation has no callback; its errors are only logged by the handler. */
    fun cancelTask(taskId: String?, params: Bundle) {
        // Validation also receives the task id, and there is no callback to report to.
        if (!validateMetadata(isAuthorized(), params, null, taskId, "cancelTask():")) return
        execute(Unit) {
            logger?.log("[Ignite Svc Cxn API] cancelTask($taskId)")
            val metadata = addSdkVersion(params)
            // There is no callback, so the load step's listener wraps null.
            runChain(null) { listener, firstAttempt ->
                service?.execute(taskId, metadata, handler(Command.FlagCommand(listener, firstAttempt)))
            }
        }
    }

    /**
     * Returns false when there is no session, as well as when the session is not authorized.
     */
    private fun isAuthorized() = authSession?.isAuthorized() == true

    /**
     * A fresh factory and handler for every send, so the two attempts never share a handler.
     */
    private fun handler(command: Command) = FeatureHandlerFactory().create(command, logger)

    /**
     * Runs the three steps in order. The first RemoteCall sends with firstAttempt true,
     * LoadRequest carries the callback wrapped in CallbackResponseListener, and the last
     * RemoteCall sends again with false. The second send comes after the load step, so it runs on
     * the renewed session.
     */
    private fun runChain(
        callback: IResponseCallback<*, Error, *>?,
        send: (app.request.FlowControl.CommandCompleteListener, Boolean) -> Unit,
    ) {
        ApiCommandProcessor()
            .add(RemoteCall(authSession) { send(it, true) })
            .add(LoadRequest(authSession, LoadRequest.Params(CallbackResponseListener(callback))))
            .add(RemoteCall(authSession) { send(it, false) })
            .run()
    }
}

/*
 * Fetches the service's applications as a chain step. A handler built from an AppListCommand
 * reports the chain phase to the listener and passes the list, error or progress to the caller's
 * callback.
 */
package app.request

import aidl.RemoteService
import android.os.Bundle
import app.dispatch.Command
import app.dispatch.FeatureHandlerFactory
import auth.AuthSession
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import logging.IgniteLogger

/**
 * Get-applications step: queries the service for its applications.
 */
class ServiceCall(
    private val service: RemoteService?,
    private val logger: IgniteLogger?,
    authSession: AuthSession?,
    params: Params,
) : FlowControl(params, authSession) {

    /**
     * [ignoreCache] asks the service for fresh data; it is set on the first attempt of a chain,
     * which also leaves error 14 to the chain (re-authentication and retry).
     */
    data class Params(
        val callback: IResponseCallback<AppListResponse, Error, Progress>?,
        val metadata: Bundle,
        val action: Bundle,
        val ignoreCache: Boolean,
    ) : ParamsBase()

    override fun start(listener: CommandCompleteListener) {
        val p = mParams as Params
        /**
         * The caller's action bundle is copied before ignoreCache is added, so the caller's Bundle
         * stays unchanged and the same Params can be started again. Example: an action holding key
         * "k" with ignoreCache true is sent holding "k" and ignoreCache=true.
         */
        val action = Bundle(p.action).apply { putBoolean("ignoreCache", p.ignoreCache) }
        /**
         * With a null service nothing is queried and no phase is reported, so the chain stops at
         * this step.
         */
        service?.query(
            p.metadata,
            action,
            FeatureHandlerFactory().create(Command.AppListCommand(listener, p.callback, p.ignoreCache), logger)
        )
    }
}

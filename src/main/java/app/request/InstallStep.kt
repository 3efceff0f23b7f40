/*
 * Sends one application's install request as a chain step. A handler built from an
 * InstallationCommand reports the chain phase to the listener and passes installation results,
 * errors and progress to the caller's callback.
 */
package app.request

import aidl.RemoteService
import android.os.Bundle
import app.dispatch.Command
import app.dispatch.FeatureHandlerFactory
import auth.AuthSession
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import logging.IgniteLogger

/**
 * Install step: sends one application's request data to the service.
 */
class InstallStep(
    private val service: RemoteService?,
    private val logger: IgniteLogger?,
    authSession: AuthSession?,
    params: Params,
) : FlowControl(params, authSession) {

    /**
     * [handleCode14] is set on the first attempt of a chain, which leaves error 14 to the chain
     * (re-authentication and retry) instead of the callback.
     */
    data class Params(
        val applicationRequestData: String,
        val callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        val metadata: Bundle,
        val action: Bundle,
        val handleCode14: Boolean,
    ) : ParamsBase()

    override fun start(listener: CommandCompleteListener) {
        /**
         * Always succeeds, because the constructor accepts only this class's Params.
         */
        val p = mParams as Params
        /**
         * The metadata and action bundles go to the service exactly as given, with no copy or
         * added keys. With a null service nothing is sent, no phase is reported, and a chain
         * waiting on this step does not advance.
         */
        service?.execute(
            p.applicationRequestData,
            p.metadata,
            p.action,
            FeatureHandlerFactory().create(Command.InstallationCommand(listener, p.callback, p.handleCode14), logger)
        )
    }
}

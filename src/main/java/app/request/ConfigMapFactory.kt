/*
 * Asks the service for one task's info as a chain step. A response handler built from a
 * TaskInfoCommand reports the chain phase to the listener and passes results to the caller's
 * callback.
 */
package app.request

import aidl.RemoteService
import android.os.Bundle
import app.dispatch.Command
import app.dispatch.FeatureHandlerFactory
import auth.AuthSession
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import logging.IgniteLogger

/**
 * Task-info step: queries the service for one task.
 */
class ConfigMapFactory(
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
        val taskId: String,
        val callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        val metadata: Bundle,
        val handleCode14: Boolean,
    ) : ParamsBase()

    override fun start(listener: CommandCompleteListener) {
        /**
         * The constructor takes only this class's Params, so this cast always succeeds.
         */
        val p = mParams as Params
        /**
         * With a null service nothing is sent and the listener never hears a phase, so the chain
         * stops at this step.
         */
        service?.query(
            p.taskId,
            p.metadata,
            FeatureHandlerFactory().create(Command.TaskInfoCommand(listener, p.callback, p.handleCode14), logger)
        )
    }
}

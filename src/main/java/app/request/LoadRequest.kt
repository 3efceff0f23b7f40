/*
 * Starts a load by wrapping the completion listener and optional target callback in a listener
 * command, building a handler for it, and handing that to the auth session.
 */
package app.request

import auth.AuthSession
import app.dispatch.Command
import app.dispatch.FeatureHandlerFactory
import sdk.ignite.client.IgniteBaseClient

class LoadRequest(authSession: AuthSession?,
                  params: Params
) : FlowControl(params, authSession = authSession) {

    data class Params(
        val targetCallback: IgniteBaseClient.ResponseListener? = null
    ): ParamsBase()

    override fun start(listener: CommandCompleteListener) {
        /**
         * The cast throws ClassCastException unless mParams holds this class's Params.
         */
        val p = mParams as Params
        /**
         * With a null auth session, start returns without using listener.
         */
        authSession?.let {
            val complete = FeatureHandlerFactory().create(Command.ListenerCommand(listener, p.targetCallback), null)
            it.handle(AuthSession.HostResult(complete))
        }
    }
}

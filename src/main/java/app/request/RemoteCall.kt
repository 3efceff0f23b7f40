/*
 * Turns a lambda into a chain step with empty base parameters, so any request can join a chain.
 */
package app.request

import auth.AuthSession

/**
 * A step whose request is given as [send]: it gets the listener that the request's response handler
 * reports to. Used for the requests that have no step class of their own (details, inventory,
 * perform action, cancel).
 */
class RemoteCall(
    authSession: AuthSession?,
    private val send: (CommandCompleteListener) -> Unit,
) : FlowControl(ParamsBase(), authSession) {

    /**
     * The chain moves on only if the request that send makes reports PERFORM_NEXT to this
     * listener.
     */
    override fun start(listener: CommandCompleteListener) = send(listener)
}

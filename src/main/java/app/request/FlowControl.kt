/*
 * Base of every chain step. It keeps the step's parameters and an optional session for subclasses,
 * and requires only start. The listener given to start is the only way a step moves the chain on.
 */
package app.request

import auth.AuthSession

/**
 * One step of a request chain (see [ApiChain]). [start] sends the step's request; the response
 * handler then tells the listener which [Phase] the chain is in.
 */
abstract class FlowControl(
    @JvmField protected val mParams: ParamsBase,
    protected val authSession: AuthSession? = null,
) {

    /**
     * FINISH: the request is answered and the chain ends. PERFORM_NEXT: the chain goes on with its
     * next step (e.g. re-authentication after error 14, then the retry). ERROR: the request failed
     * and the chain ends.
     */
    enum class Phase { FINISH, PERFORM_NEXT, ERROR }

    /**
     * Implemented by the chain. One step may report several phases, and only its first
     * PERFORM_NEXT counts.
     */
    interface CommandCompleteListener {
        fun onPhaseChanged(phase: Phase)
    }

    abstract fun start(listener: CommandCompleteListener)
}

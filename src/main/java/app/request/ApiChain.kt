/*
 * Steps sit in a list and are started by index from inside the listener each step gets, so nothing
 * else tracks progress. Calling run again starts again from the first step. Steps added with then
 * while a chain runs are reached only if the chain has not yet passed their index.
 */
package app.request

import aidl.RemoteService
import logging.IgniteLogger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Steps run one after another: the first starts at once, and each following step starts only when
 * the one before reports PERFORM_NEXT. FINISH or ERROR ends the chain. The steps hold the
 * [service] they call themselves; the chain only logs through [logger].
 */
class ApiChain(
    service: RemoteService?,
    private val logger: IgniteLogger?,
) {
    private val steps = mutableListOf<FlowControl>()

    fun then(step: FlowControl): ApiChain {
        steps.add(step)
        return this
    }

    fun run() = runFrom(0)

    private fun runFrom(index: Int) {
        // Past the last step, or in an empty chain, nothing happens, so a final PERFORM_NEXT
        // simply ends the run.
        val step = steps.getOrNull(index) ?: return
        // A handler may report more than once (e.g. a phase, then a callback); only the first
        // PERFORM_NEXT of a step moves the chain on.
        val advanced = AtomicBoolean(false)
        step.start(object : FlowControl.CommandCompleteListener {
            override fun onPhaseChanged(phase: FlowControl.Phase) {
                logger?.debug("[Ignite Svc Cxn API] step ${index + 1} of ${steps.size}: $phase")
                if (phase == FlowControl.Phase.PERFORM_NEXT && advanced.compareAndSet(false, true)) {
                    // The call happens inside the callback, so the next step starts on whatever
                    // thread reported the phase. Example: with three steps, step 1's PERFORM_NEXT
                    // starts step 2. A repeat PERFORM_NEXT from step 1 is ignored, and FINISH or
                    // ERROR start nothing.
                    runFrom(index + 1)
                }
            }
        })
    }
}

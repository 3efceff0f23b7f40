/*
 * Keeps loose steps and whole chains in separate lists, and each list is emptied when it is run.
 */
package app.request

/**
 * Builds and runs request chains: [add] then [run] runs one chain of steps; [submit] queues whole
 * chains, which [flush] starts in the order they were submitted.
 */
class ApiCommandProcessor {
    private val steps = mutableListOf<FlowControl>()
    private val chains = mutableListOf<ApiChain>()

    fun add(step: FlowControl): ApiCommandProcessor {
        steps.add(step)
        return this
    }

    /**
     * Steps are copied into a fresh chain and cleared before that chain starts, so steps added
     * during the run build the next chain. This chain logs no phases.
     */
    fun run() {
        val chain = ApiChain(null, null)
        steps.forEach { chain.then(it) }
        steps.clear()
        chain.run()
    }

    fun submit(chain: ApiChain): ApiCommandProcessor {
        chains.add(chain)
        return this
    }

    fun flush() {
        // The list is copied and then cleared, so chains submitted while these start wait for the
        // next flush.
        val pending = chains.toList()
        chains.clear()
        pending.forEach { it.run() }
    }
}

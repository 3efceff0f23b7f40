/*
 * Tracks why playback is held, as a set of reasons that also acts as its own lock. It fires four
 * listener lists on changes: the first reason added, any reason added, any reason removed and the
 * last reason removed. The set changes under the lock, but the listeners run after the lock is
 * released, on the calling thread, so a listener may call back into this manager without
 * deadlocking.
 */
package com.evtavio.sdk.managers

import com.evtavio.sdk.data.enums.PauseAdEnum
import com.evtavio.sdk.interfaces.managers.IAdPauseManager

/**
 * Keeps the set of active pause reasons. Adding a reason that is already held, or removing one
 * that is not, changes nothing and calls no callback.
 */
internal class AdPauseManager : IAdPauseManager {
    /**
     * Serves as the monitor for every read and write of the set below.
     */
    private val pauseReasons = mutableSetOf<PauseAdEnum>()

    override val hasPauseReasons: Boolean
        get() = synchronized(pauseReasons) { pauseReasons.isNotEmpty() }

    override var onFirstPauseReasonAdded: MutableList<((reason: PauseAdEnum) -> Unit)?> = mutableListOf()
    override var onPauseReasonAdded: MutableList<((reason: PauseAdEnum) -> Unit)?> = mutableListOf()
    override var onAllPauseReasonsRemoved: MutableList<(() -> Unit)?> = mutableListOf()
    override var onPauseReasonRemoved: MutableList<((reason: PauseAdEnum) -> Unit)?> = mutableListOf()

    override fun addPauseReason(pauseReason: PauseAdEnum) {
        val isFirst: Boolean
        synchronized(pauseReasons) {
            if (!pauseReasons.add(pauseReason)) return
            isFirst = pauseReasons.size == 1
        }
        // The first reason is announced before the general callback, so playback is already
        // paused when the reason listeners run.
        if (isFirst) {
            // toList takes a snapshot, so a listener that edits the list during the loop does not
            // disturb the iteration; null entries are skipped.
            onFirstPauseReasonAdded.toList().forEach { it?.invoke(pauseReason) }
        }
        onPauseReasonAdded.toList().forEach { it?.invoke(pauseReason) }
    }

    override fun removePauseReason(pauseReason: PauseAdEnum) {
        val isLast: Boolean
        synchronized(pauseReasons) {
            if (!pauseReasons.remove(pauseReason)) return
            isLast = pauseReasons.isEmpty()
        }
        // The specific reason is reported before the all-clear, the mirror of the order used when
        // adding.
        onPauseReasonRemoved.toList().forEach { it?.invoke(pauseReason) }
        if (isLast) {
            onAllPauseReasonsRemoved.toList().forEach { it?.invoke() }
        }
    }

    override fun removeAllPauseReasons() {
        val removed: List<PauseAdEnum>
        synchronized(pauseReasons) {
            // Copying and clearing happen in one locked step, so each held reason is reported
            // exactly once; when nothing is held, no callback fires.
            removed = pauseReasons.toList()
            pauseReasons.clear()
        }
        if (removed.isEmpty()) return
        // Each removed reason gets its own removal notice, followed by a single all-clear; for
        // example, two held reasons produce two notices and then one all-clear.
        removed.forEach { reason ->
            onPauseReasonRemoved.toList().forEach { it?.invoke(reason) }
        }
        onAllPauseReasonsRemoved.toList().forEach { it?.invoke() }
    }

    override fun pauseReasonSize(): Int = synchronized(pauseReasons) { pauseReasons.size }

    override fun hasPauseReason(pauseReason: PauseAdEnum): Boolean =
        synchronized(pauseReasons) { pauseReasons.contains(pauseReason) }
}

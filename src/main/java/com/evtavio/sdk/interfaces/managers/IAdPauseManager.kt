package com.evtavio.sdk.interfaces.managers

import com.evtavio.sdk.data.enums.PauseAdEnum

/**
 * Manages pausing and resuming audio ad playback.
 */
internal interface IAdPauseManager {

    /**
     * Indicates whether there are any active pause reasons.
     */
    val hasPauseReasons: Boolean

    /**
     * Callbacks to be executed when a pause reason is first added.
     */
    var onFirstPauseReasonAdded: MutableList<((reason: PauseAdEnum) -> Unit)?>

    /**
     * Callbacks to be executed when a new pause reason is added.
     */
    var onPauseReasonAdded: MutableList<((reason: PauseAdEnum) -> Unit)?>

    /**
     * Callbacks to be executed when all pause reasons are removed.
     */
    var onAllPauseReasonsRemoved: MutableList<(() -> Unit)?>

    /**
     * Callbacks to be executed when a specific pause reason is removed.
     */

    var onPauseReasonRemoved: MutableList<((reason: PauseAdEnum) -> Unit)?>

    /**
     * Adds a pause reason to the collection.
     *
     * @param pauseReason The reason for pausing the ad playback.
     */
    fun addPauseReason(pauseReason: PauseAdEnum)

    /**
     * Removes a specific pause reason from the collection.
     *
     * @param pauseReason The pause reason to remove.
     */
    fun removePauseReason(pauseReason: PauseAdEnum)

    /**
     * Removes all pause reasons from the collection.
     */
    fun removeAllPauseReasons()

    /**
     * Returns the number of active pause reasons.
     *
     * @return The count of pause reasons in the collection.
     */
    fun pauseReasonSize(): Int

    /**
     * Checks whether a specific pause reason exists.
     *
     * @param pauseReason The pause reason to check for.
     * @return True if the pause reason exists, false otherwise.
     */

    fun hasPauseReason(pauseReason: PauseAdEnum): Boolean
}

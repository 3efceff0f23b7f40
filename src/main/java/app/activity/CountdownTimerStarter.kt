/*
 * Starts the controller's countdown coroutine in a scope the caller supplies, storing the
 * remaining seconds and the job on the controller so later calls can see them.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Starts the web traffic countdown timer unless one is still running. */
internal class CountdownTimerStarter(
    private val durationSeconds: Int,
    private val controller: DraraTixSeltaNexViewController
) {
    fun run(scope: CoroutineScope) {
        DraraTixLog.d("Starting Countdown Timer ($durationSeconds)")
        val countdownJob = controller.countdownJob
        // A completed job counts the same as no job, so a new countdown starts; while one is
        // running the call does nothing and this duration is ignored.
        if (countdownJob == null || countdownJob.isCompleted) {
            DraraTixLog.d("Starting count down timer")
            controller.countdownRemaining = durationSeconds
            controller.countdownJob = scope.launch { CountdownTimerTask(controller).run(this) }
        }
    }
}

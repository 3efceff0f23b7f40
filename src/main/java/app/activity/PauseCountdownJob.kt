/*
 * Stops the countdown of a SeltaNex controller by canceling its countdown job, after logging the
 * remaining value.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope

/**
 * Pauses the countdown using the [DraraTixSeltaNexViewController.countdownJob].
 */
class PauseCountdownJob(val host: DraraTixSeltaNexViewController) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DraraTixLog.d("Pausing Countdown Timer (" + host.countdownRemaining + ")")

        // With no countdown job set, nothing is canceled.
        host.countdownJob?.cancel()
    }
}

/*
 * Logs the controller's countdownRemaining and passes that same value to resumeCountdown, so the
 * countdown continues from where it stood rather than restarting.
 */
package app.activity

import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController
import com.draratix.android.sdk.utility.DraraTixLog

internal class ResumeCountdownTask(private val controller: DraraTixSeltaNexViewController) {

    suspend fun run() {
        DraraTixLog.d("Resuming Countdown Timer (${controller.countdownRemaining})")
        controller.resumeCountdown(controller.countdownRemaining)
    }
}

package app.activity

import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class CountdownTimerTask(private val controller: DraraTixSeltaNexViewController) {

    suspend fun run(scope: CoroutineScope) {
        // check if the countdown time is set
        if (controller.countdownRemaining <= 0) {
            return
        }

        // The first decrement comes one second after start, not immediately.
        delay(1000L)

        while (scope.isActive) {
            // Example: 3 seconds give updateTimerView() at 1s and 2s, then
            // notifySeltaNexMinTimeComplete() at 3s.
            controller.countdownRemaining--
            if (controller.countdownRemaining <= 0) {
                DraraTixLog.d("CountDownTimer fired!")
                controller.connectionEvents.notifySeltaNexMinTimeComplete()
            } else {
                DraraTixLog.d("updateTimerView")
                controller.updateTimerView()
            }

            // exit as soon as we hit 0
            if (controller.countdownRemaining <= 0) {
                break
            }

            delay(1000L)
        }
    }
}

package app.activity

import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class CountdownTimerTask(private val controller: DraraTixSeltaNexViewController) {

    suspend fun run(scope: CoroutineScope) {
        // check if the countdown time is set
        if (controller.I <= 0) {
            return
        }

        // The first decrement comes one second after start, not immediately.
        delay(1000L)

        while (scope.isActive) {
            // Example: I = 3 gives b() at 1s and 2s, then m.t() at 3s.
            controller.I--
            if (controller.I <= 0) {
                DraraTixLog.d("CountDownTimer fired!")
                controller.m.t()
            } else {
                DraraTixLog.d("updateTimerView")
                controller.b()
            }

            // exit as soon as we hit 0
            if (controller.I <= 0) {
                break
            }

            delay(1000L)
        }
    }
}

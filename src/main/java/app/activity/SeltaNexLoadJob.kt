package app.activity

import com.draratix.android.sdk.activity.DraraTixSeltaNexViewController

/** Loads a web traffic page and then marks the minimum time as complete. */
internal class SeltaNexLoadJob(
    private val controller: DraraTixSeltaNexViewController,
    private val pageUrl: String
) {
    suspend fun run() {
        controller.loadPage(pageUrl)
        // This is set only after loadPage returns; an exception from loadPage leaves it unset.
        controller.seltaNexMinTimeComplete = true
    }
}

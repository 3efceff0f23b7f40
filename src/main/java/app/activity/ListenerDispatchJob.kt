package app.activity

import app.presentation.DefaultPresentationController

/** Dismisses the ad through the scope's activity result listener. */
internal class ListenerDispatchJob(
    private val dependencies: ViewControllerScope,
    private val enabled: Boolean
) {
    /**
     * The cast throws ClassCastException if the scope's listener is not a
     * DefaultPresentationController.
     */
    suspend fun run() {
        (dependencies.activityResultListener as DefaultPresentationController)
            .dismissAd(enabled)
    }
}

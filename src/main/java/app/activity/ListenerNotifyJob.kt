package app.activity

import app.presentation.DefaultPresentationController

/** Dismisses the ad through the scope's activity result listener. */
internal class ListenerNotifyJob(
    private val dependencies: PresentationCoroutineScope,
    private val enabled: Boolean
) {
    /**
     * The cast throws ClassCastException when the listener is not a DefaultPresentationController.
     */
    suspend fun run() {
        (dependencies.activityResultListener as DefaultPresentationController)
            .dismissAd(enabled)
    }
}

/*
 * Cancels the required-information step by dismissing the ad with false.
 */
package app.presentation

class RequiredInfoCancelCoroutine(
    private val controller: DefaultPresentationController
) {
    suspend operator fun invoke() {
        controller.dismissAd(false)
    }
}

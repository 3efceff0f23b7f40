package app.presentation

/**
 * What the JS core reports about a presentation (JS object "HYPRPresentationListener").
 */
interface PresentationListener {
    fun adCanceled(placementName: String)

    fun adDisplayError(placementName: String, errorMsg: String)

    fun adFinished(placementName: String)

    fun adRewarded(placementName: String, rewardText: String, quantity: Int)

    fun adStarted(placementName: String)

    fun showNoAd(uiComponentsString: String)

    fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String)
}

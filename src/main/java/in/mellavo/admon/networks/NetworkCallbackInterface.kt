/*
 * Lists the events an ad network reports back to mediation: SDK start-up, load success or failure,
 * display, close, display failure, click and reward. Every event except onSdkInitialized carries
 * the placement id.
 */
package `in`.mellavo.admon.networks

interface NetworkCallbackInterface {
    fun onSdkInitialized(network: String)
    fun onAdLoaded(networkPlacementId: String, revenue: Double, networkKey: String, creativeId: String?)
    fun onAdLoadFailed(networkPlacementId: String, networkKey: String, errorMessage: String, requestId: Int)
    fun onAdDisplayed(networkPlacementId: String, revenue: Double, network: String, requestId: Int)
    fun onAdHidden(networkPlacementId: String, requestId: Int)
    fun onAdDisplayFailed(networkPlacementId: String, requestId: Int)
    fun onAdClicked(networkPlacementId: String, requestId: Int)
    fun onUserRewarded(networkPlacementId: String, requestId: Int)
}

/*
 * Receives postbid ad events. Load outcomes carry a network key, and successful loads also carry
 * revenue and a creative id. Display, click, hide, reward and display-failure events carry a
 * request id along with the network placement.
 */
package `in`.mellavo.admon.adSources.postbid

interface CallbackInterface {
    fun onAdLoaded(adUnitId: String, revenue: Double, networkKey: String,networkPlacement: String,creativeId: String?)
    fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String)
    fun onAdDisplayed(adUnitId: String, revenue: Double, network: String, networkPlacement: String,requestId : Int)
    fun onAdClicked(adUnitId: String, networkPlacement: String,requestId : Int)
    fun onAdHidden(adUnitId: String, networkPlacement: String,requestId : Int)
    fun onAdDisplayFailed(adUnitId: String, networkPlacement: String,requestId : Int)
    fun onSdkInitialized(network: String)
    fun onUserRewarded(adUnitId: String, networkPlacement: String,requestId : Int)
}

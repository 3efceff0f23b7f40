/*
 * Wraps one rewarded audio icon placement from the Odeeo SDK for a single mediation ad unit name.
 * loadAudioAd builds the SDK ad unit around a listener made once per model. That listener reports
 * availability, clicks, shows, impressions, pauses and closes back to the owning controller under
 * the fixed name. It also keeps eCPM current, setting it when an ad becomes available and
 * resetting it to 0.0 on close or show failure. The query and close methods assume loadAudioAd has
 * succeeded and throw otherwise, which the controller catches.
 */
package `in`.mellavo.admon.audio.odeeo.rewardedAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.audio.odeeo.OdeeoGamePosition
import io.odeeo.sdk.AdListener
import io.odeeo.sdk.AdUnit
import io.odeeo.sdk.callbackData.AdData
import io.odeeo.sdk.callbackData.ImpressionData

class OdeeoRewardedModel(private val odeeoRewardedController: OdeeoRewardedController, odeeoAds: OdeeoAds, private val adUnitName: String) {
    /**
     * Stays null until loadAudioAd succeeds and is replaced by each later load.
     */
    private var adunit : AdUnit? = null
    private var eCPM: Double = 0.0
    /**
     * Built once during construction and passed to every SDK ad unit this model creates; it
     * captures this model's eCPM field, name and controller.
     */
    private var audioListener: AdListener = getAudioListener()
    /**
     * Starts at -1; showAudioAd re-applies the logo position whenever the requested variant
     * differs from this value.
     */
    private var currentUiVariant: Int = -1

    private fun getAudioListener(): AdListener {
        class OdeeoRewardedListener : AdListener {
            override fun onAvailabilityChanged(status: Boolean, adData: AdData) {
                println("mediation log: adsSdk: audioads: OdeeoRewardedModel.android onAvailabilityChanged status = $status")
                // A false status is reported as a load failure, including when a previously
                // available ad stops being available.
                if(status){
                    eCPM = adData.eCPM
                    odeeoRewardedController.onAdLoaded(adUnitName, adData.eCPM)
                } else {
                    odeeoRewardedController.onAdLoadFailed(adUnitName)
                }
            }

            override fun onClick() {
                println("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onClick:")
                odeeoRewardedController.onAdClicked(adUnitName)
            }

            override fun onClose(adResultData: AdUnit.CloseReason) {
                odeeoRewardedController.onAdClosed(adUnitName)
                eCPM = 0.0
            }

            override fun onImpression(data: ImpressionData) {
                // The impression's payable amount is forwarded as paid revenue.
                odeeoRewardedController.onAdRevenuePaid(adUnitName,data.payableAmount)
                println("mediation log: adsSdk: audioads:  OdeeoRewardedModel: ImpressionData: cpm = ${data.payableAmount}")
            }

            /**
             * Mute, resume, reward and popup events are only logged and not passed to the
             * controller.
             */
            override fun onMute(isMuted: Boolean) {
                println("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onMute:")
            }

            override fun onPause(pauseReason: AdUnit.StateChangeReason) {
                println("mediation log: adsSdk: audioads:  OdeeoRewardedModel: OnPause: reason = $pauseReason")
                odeeoRewardedController.onAdPaused(adUnitName, pauseReason.toString())
            }

            override fun onResume(resumeReason: AdUnit.StateChangeReason) {
                println("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onResume: reason = $resumeReason")
            }

            override fun onReward(value: Float) {
                println("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onReward: value = $value")
            }

            override fun onRewardedPopupAppear() {
                println("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onRewardedPopupAppear:")
            }

            override fun onRewardedPopupClosed(closeReason: AdUnit.CloseReason) {
                println("mediation log: adsSdk: audioads:  OdeeoRewardedModel: onRewardedPopupClosed:")
            }

            override fun onShow() {
                odeeoRewardedController.onAdStarted(adUnitName)
            }

            override fun onShowFailed(placementID: String, reason: AdUnit.ErrorShowReason, description: String?) {
                odeeoRewardedController.onAdViewFailed(adUnitName)
                eCPM = 0.0
            }
        }
        return OdeeoRewardedListener()
    }

    fun forceCloseAd(){
        println("mediation log: adsSdk: audioads:  OdeeoRewardedModel.Android: forceCloseAd adUnitName = $adUnitName")
        // Throws if no SDK ad unit exists; the controller catches this and returns false.
        adunit!!.removeAd()
    }

    fun getExpectedCPM() = eCPM

    fun isAudioAdAvailable(): Boolean {
        return adunit!!.isAdAvailable
    }

    fun isAudioPlaying(): Boolean {
        return adunit!!.isPlaying
    }

    fun loadAudioAd(adUnit: `in`.mellavo.admon.model.adUnitModel.AdUnit): Boolean {
        try {
            println("mediation log: adsSdk: audioads: OdeeoRewardedModel.android trying to create")
            // Each call builds a fresh SDK unit using the mediation ad unit's id as the placement;
            // a null context throws and is caught below.
            adunit = AdUnit(AndroidData.context!!, AdUnit.PlacementType.RewardedAudioIconAd, audioListener, adUnit.adUnitId)
            println("mediation log: adsSdk: audioads: OdeeoRewardedModel.android adunit created")
            // True means the unit was created, not that an ad is ready; readiness arrives through
            // onAvailabilityChanged.
            return true
        }
        catch (e: Exception) {
            println("mediation log: adsSdk: audioads: OdeeoRewardedModel.android loadAudioAd: error = $e")
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    fun showAudioAd(uiVariant: Int) :Boolean{
        println("mediation log: adsSdk: audioads: OdeeoRewardedModel.android showAudioAd")
        if(adunit != null && adunit!!.isAdAvailable){
            try {
                if (currentUiVariant != uiVariant) {
                    OdeeoGamePosition.setLogoPosition(
                        adunit!!,
                        11,
                        uiVariant
                    )
                }
                // Returning true means the show was requested; the actual start is reported later
                // through onShow.
                adunit!!.showAd()
                return true
            } catch (e: Exception){
                AdmonMediation.getInstance().admonConfig.logException(e)
                return false
            }
        }
        println("mediation log: adsSdk: audioads: OdeeoRewardedModel.android showAudioAd either adunit is null or ad not available returning")
        return false
    }


}

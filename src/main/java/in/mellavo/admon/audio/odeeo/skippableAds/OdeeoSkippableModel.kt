/*
 * Wraps one Odeeo SDK audio icon ad for a single ad unit name and turns its listener callbacks
 * into controller events. loadAudioAd builds the SDK AdUnit with the shared listener. The SDK then
 * reports availability through that listener, which stores the eCPM and reports a load or a load
 * failure. showAudioAd positions the logo and starts playback. The stored eCPM goes back to 0.0
 * when the ad closes or fails to show.
 */
package `in`.mellavo.admon.audio.odeeo.skippableAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AndroidData
import `in`.mellavo.admon.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.audio.odeeo.OdeeoGamePosition
import io.odeeo.sdk.AdListener
import io.odeeo.sdk.AdUnit
import io.odeeo.sdk.callbackData.AdData
import io.odeeo.sdk.callbackData.ImpressionData

class OdeeoSkippableModel(
    private val odeeoSkippableController: OdeeoSkippableController,
    odeeoAds: OdeeoAds,

    private val adUnitName: String
) {
    /**
     * Stays null until loadAudioAd succeeds; isAudioAdAvailable, isAudioPlaying and forceCloseAd
     * throw a NullPointerException while it is null.
     */
    private var adunit: AdUnit? = null
    /**
     * Holds the last available ad's eCPM: 0.0 before the first availability report and again after
     * close or show failure, while a report of unavailability leaves it unchanged.
     */
    private var eCPM  : Double = 0.0

    /**
     * Built once per model and passed to every SDK AdUnit this model creates.
     */
    private var audioListener = getAudioListener()

    /**
     * Starts at -1, so any real variant passed to showAudioAd differs from it.
     */
    private var currentUiVariant = -1



    private fun getAudioListener(): AdListener {

        // A local class, so its callbacks can write this model's eCPM and read adUnitName and the
        // controller.
        class OdeeoSkippableListener : AdListener {
            override fun onAvailabilityChanged(isAvailable: Boolean, adData: AdData) {
                // True means a loaded ad is ready (eCPM saved and reported); false is reported as
                // a load failure.
                if(isAvailable){
                    eCPM = adData.eCPM
                    odeeoSkippableController.onAdLoaded(adUnitName, adData.eCPM)

                }else{
                    odeeoSkippableController.onAdLoadFailed(adUnitName)

                }
            }

            override fun onClick() {
                odeeoSkippableController.onAdClicked(adUnitName)
                println("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onClick:")
            }

            override fun onClose(adResultData: AdUnit.CloseReason) {
                odeeoSkippableController.onAdClosed(adUnitName);
                // Cleared so getExpectedCPM returns 0.0 until the next availability report.
                eCPM = 0.0;
            }

            override fun onImpression(impressionData: ImpressionData) {
                println("mediation log: adsSdk: audioads:  OdeeoSkippableModel: ImpressionData: cpm = ${impressionData.payableAmount}")
                // The impression's payableAmount is passed on as the paid revenue.
                odeeoSkippableController.onAdRevenuePaid(adUnitName, impressionData.payableAmount)
            }

            /**
             * Mute, resume, reward and rewarded-popup callbacks are only logged and are not
             * forwarded.
             */
            override fun onMute(isMuted: Boolean) {
                println("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onMute:")
            }

            override fun onPause(reason: AdUnit.StateChangeReason) {
                println("mediation log: adsSdk: audioads:  OdeeoSkippableModel: OnPause: reason = $reason")
                odeeoSkippableController.onAdPaused(adUnitName, reason.toString())
            }

            override fun onResume(reason: AdUnit.StateChangeReason) {
                println("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onResume: reason = $reason")
            }

            override fun onReward(rewardAmount: Float) {
                println("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onReward: value = $rewardAmount")

            }

            override fun onRewardedPopupAppear() {
                println("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onRewardedPopupAppear:")
            }

            override fun onRewardedPopupClosed(reason: AdUnit.CloseReason) {
                println("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onRewardedPopupClosed:")
            }

            override fun onShow() {
                odeeoSkippableController.onAdStarted(adUnitName)
            }

            override fun onShowFailed(placementID: String, reason: AdUnit.ErrorShowReason, message: String?) {
                println("mediation log: adsSdk: audioads:  OdeeoSkippableModel: onShowFailed: adUnitName ${adUnitName}")
                // A failed show is reported as a view failure, and eCPM is cleared as on close.
                odeeoSkippableController.onAdViewFailed(adUnitName)
                eCPM = 0.0;

            }

        }

        val listener: AdListener = OdeeoSkippableListener()
        return listener
    }



    /**
     * Returns false when no SDK unit exists or it reports no available ad. True means showAd
     * returned without throwing, not that playback started.
     */
    fun showAudioAd(uiVariant : Int) : Boolean {
        if (adunit != null) {
            if (adunit!!.isAdAvailable()) {
                return try {
                    // The logo is repositioned only when the variant differs from
                    // currentUiVariant.
                    if (currentUiVariant != uiVariant){
                        OdeeoGamePosition.setLogoPosition(adunit!!, 11, uiVariant)
                    }
                    adunit!!.showAd();
                    true
                } catch (e : Exception) {
                    AdmonMediation.instance.admonConfig.logException(e);
                    false
                }
            }
        }
        return false
    }

    /**
     * Each call replaces the previous SDK unit. AndroidData.context must be set, otherwise the !!
     * throws and the call logs the exception and returns false.
     */
    fun loadAudioAd(adUnit: `in`.mellavo.admon.model.adUnitModel.AdUnit): Boolean {
        return try {
            println("mediation log: adsSdk: audioads: OdeeoSkippableModel.android load audio ad")
            adunit =
                AdUnit(
                    AndroidData.context!!,
                    AdUnit.PlacementType.AudioIconAd,
                    audioListener,
                    adUnit.adUnitId
                )

            println("mediation log: adsSdk: audioads: OdeeoSkippableModel.android adunit created")
            true
        } catch (e: Exception) {
            println("mediation log: adsSdk: audioads: OdeeoSkippableModel.android loadAudioAd e = $e")
            AdmonMediation.instance.admonConfig.logException(e);
            false
        }
    }

    fun getExpectedCPM(): Double {
        return eCPM
    }

    fun isAudioAdAvailable(): Boolean {
        return adunit!!.isAdAvailable()
    }

    fun isAudioPlaying(): Boolean {
        return adunit!!.isPlaying()
    }

    fun forceCloseAd(){
        adunit!!.removeAd()
    }
}

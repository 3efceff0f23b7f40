/*
 * Keeps one rewarded audio ad model per ad unit name and routes load, availability, CPM, show and
 * force-close requests to it. Models are created only in loadRewardedAd, so every other request
 * returns false or 0.0 for a name that was never loaded. The model reports ad events through the
 * on* methods, which pass each one unchanged to the shared OdeeoAds instance. Exceptions from a
 * model are logged and turned into that same false or 0.0 result.
 */
package `in`.mellavo.admon.audio.odeeo.rewardedAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit

class OdeeoRewardedController(private val odeeoAds: OdeeoAds) {
    private val audioAds : MutableMap<String, OdeeoRewardedModel> = mutableMapOf()

    fun forceCloseAd(adUnit: AdUnit): Boolean {
        try {
            if (audioAds[adUnit.name] == null) {
                return false
            }
            audioAds[adUnit.name]!!.forceCloseAd()
            return true
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    fun getExpectedCPM(adUnit: AdUnit): Double {
        try {
            if (audioAds[adUnit.name] == null) {
                return 0.0
            }
            return audioAds[adUnit.name]!!.getExpectedCPM()
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return 0.0
        }
    }

    fun getIsAdAvailable(adUnit: AdUnit): Boolean {
        try {
            if (audioAds[adUnit.name] == null) {
                return false
            }
            return audioAds[adUnit.name]!!.isAudioAdAvailable()
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    fun loadRewardedAd(adUnit: AdUnit): Boolean {
        println("mediation log: adsSdk: audioads:  OdeeoRewardedController: loadRewardedAd adUnitName = ${adUnit.name}")
        try {
            // A repeat load for the same name reuses the existing model, which builds a new SDK ad
            // unit while keeping its last eCPM until the next callback changes it.
            val rewardedAd = audioAds[adUnit.name] ?: OdeeoRewardedModel(this, odeeoAds, adUnit.name)
            audioAds[adUnit.name] = rewardedAd
            // True only means the SDK ad unit was created; whether an ad loaded is reported later
            // through onAdLoaded or onAdLoadFailed.
            return rewardedAd.loadAudioAd(adUnit)
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
            return false
        }
    }

    /**
     * These callbacks are invoked by the model's SDK listener, each with the model's fixed ad unit
     * name.
     */
    fun onAdClicked(adUnitName: String) {
        odeeoAds.onAdClicked(adUnitName)
    }

    fun onAdClosed(adUnitName: String) {
        odeeoAds.onAdClosed(adUnitName)
    }

    fun onAdLoadFailed(adUnitName: String) {
        odeeoAds.onAdLoadFailed(adUnitName)
    }

    fun onAdLoaded(adUnitName: String, eCPM: Double){
        odeeoAds.onAdLoaded(adUnitName, eCPM)
    }

    fun onAdPaused(adUnitName: String, pauseReason: String) {
        odeeoAds.onAdPaused(adUnitName, pauseReason)
    }

    fun onAdRevenuePaid(adUnitName: String, revenue: Double){
        odeeoAds.onAdRevenuePaid(adUnitName, revenue)
    }

    fun onAdStarted(adUnitName: String) {
        odeeoAds.onAdStarted(adUnitName)
    }

    fun onAdViewFailed(adUnitName: String) {
        odeeoAds.onAdViewFailed(adUnitName)
    }

    fun showAd(adUnit: AdUnit, uiVariant: Int): Boolean {
        try {
            println("mediation log: adsSdk: audioads:  OdeeoRewardedController: showAd adUnitName = ${adUnit.name} uiVariant = $uiVariant")
            // Skip the ad when the device volume is below the configured minimum
            if (AudioAdsCaching.getIsFeatureEnabled()) {
                // Compares against the first entry of the configured limit list; when the feature
                // is off, volume is not checked.
                if(AdmonMediation.getInstance().admonConfig.deviceVolume < AudioAdsCaching.soundLimitForRewardedAds[0]){
                    println("mediation log: adsSdk: audioads:  OdeeoRewardedController: showAd can't show ad due to sound limit")
                    return false
                }
            }
            if (audioAds[adUnit.name] == null) {
                return false
            }

            // A model whose SDK ad unit was never created throws here, and the catch below turns
            // that into false.
            if (audioAds[adUnit.name]!!.isAudioAdAvailable()) {
                // The view request is tracked before showing, so it is counted even if showAudioAd
                // then returns false.
                AdmonMediation.getInstance().featureController.unifiedTracking.viewRequest(adUnit)
                return audioAds[adUnit.name]!!.showAudioAd(uiVariant)
            }
        }
        catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }


}

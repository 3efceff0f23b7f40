/*
 * Tracks one skippable audio ad model per ad unit name and sends load, availability, show and
 * force-close requests to it. A model exists only after loadSkippableAd has run for that name, so
 * for a unit that was never loaded the other methods return false or do nothing. Every entry point
 * catches exceptions, logs them through the shared config and falls back to false.
 */
package `in`.mellavo.admon.audio.evtaVioAds.skippableAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.audio.evtaVioAds.EvtaVioAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit

class EvtaVioSkippableController(private val evtaVio: EvtaVioAds) {
    /**
     * Keyed by AdUnit.name, so two units with the same name share one model.
     */
    private val audioAds: MutableMap<String, EvtaVioSkippableModel> = mutableMapOf()

    fun forceCloseAd(adUnit: AdUnit){
        try {
            // Closes the ad only while audio is playing; otherwise the call does nothing.
            audioAds[adUnit.name]?.also {evtaVioAdModel ->
                if (evtaVioAdModel.isAudioPlaying()){
                    evtaVioAdModel.forceCloseAd()
                }
            }
        }catch (e: Exception){
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun getIsAdAvailable(adUnit: AdUnit): Boolean
    {
        try {
            return audioAds[adUnit.name]?.isAudioAdAvailable() ?: false
        }catch (e: Exception){
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }
    }

    fun loadSkippableAd(adUnit: AdUnit): Boolean
    {
        try {
            println("mediation log: adsSdk: audioads:  EvtaVioSkippableController: loadSkippableAd: adUnitName = " + adUnit.name)
            // getOrPut reuses the existing model on repeated loads. The return inside also exits
            // the method with the model's load result, so the final return false is reached only
            // after an exception.
            audioAds.getOrPut(adUnit.name){
                EvtaVioSkippableModel(this, evtaVio , adUnitName = adUnit.name)
            }.also {
                audioAds[adUnit.name] = it
                return it.loadAudioAd(adUnit)
            }
        }catch (e: Exception){
            println("mediation log: adsSdk: audioads:  EvtaVioSkippableController: loadSkippableAd: error = " + e)
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }
    fun showAd(adUnit: AdUnit, uiVariant: Int):Boolean {

        try {
            // With the caching feature on, a device volume below the second entry of the skippable
            // sound limits blocks the show before availability is even checked.
            if (AudioAdsCaching.getIsFeatureEnabled()) {
                val vol = AdmonMediation.instance.admonConfig.deviceVolume
                if (vol < AudioAdsCaching.soundLimitForSkippableAds[1]) {
                    println("mediation log: adsSdk: audioads:  EvtaVioRewardedController: can't show ad due to sound limit")
                    return false
                }
            }
            audioAds[adUnit.name]?.also {
                    audioAdModel ->
                if (audioAdModel.isAudioAdAvailable()){
                    // The view request is tracked only when an ad is available, just before it is
                    // shown.
                    AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                    return audioAdModel.showAudioAd(uiVariant)
                }
            }
        }catch (e: Exception){
            AdmonMediation.instance.admonConfig.logException(e)
        }
        return false
    }

}

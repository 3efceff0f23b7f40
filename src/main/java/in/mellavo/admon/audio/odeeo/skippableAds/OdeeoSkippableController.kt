/*
 * Keeps one OdeeoSkippableModel per ad unit name and routes load, show, availability, CPM and
 * force-close requests to it. It also passes the models' listener events on to OdeeoAds.
 * loadSkippableAd must run first for a name: until then every other request finds no model and
 * returns false or 0.0. Each request logs any exception through admonConfig and then returns false
 * or 0.0, so callers never see a throw.
 */
package `in`.mellavo.admon.audio.odeeo.skippableAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.audio.odeeo.OdeeoAds
import `in`.mellavo.admon.model.adUnitModel.AdUnit

class OdeeoSkippableController(private val odeeoAds: OdeeoAds){

    /**
     * Keyed by AdUnit.name; filled only by loadSkippableAd and never cleared here.
     */
    private val audioAds = mutableMapOf<String, OdeeoSkippableModel>()


    fun loadSkippableAd(adUnit: AdUnit) : Boolean{
        try {
            println("mediation log: adsSdk: audioads:  OdeeoSkippableController: loadSkippableAd adUnitName = ${adUnit.name}")


            // A later load for the same name reuses the stored model, so only one model exists per
            // name, while that model builds a fresh SDK unit on every load.
            var audioAd = audioAds[adUnit.name]

            if (audioAd == null) {
                audioAd = OdeeoSkippableModel(this, odeeoAds, adUnit.name)
            }
            audioAds[adUnit.name] = audioAd
            // The result only says whether the SDK unit could be built; whether an ad is ready is
            // reported later through onAdLoaded or onAdLoadFailed.
            return audioAd!!.loadAudioAd(adUnit)
        }
        catch (e : Exception){
            AdmonMediation.instance.admonConfig.logException(e);
        }
        return false

    }



    fun showAd(adUnit: AdUnit,uiVariant : Int) : Boolean {



        return try{

            // The volume check applies only while the caching feature is on: with
            // soundLimitForSkippableAds[0] = 5 and deviceVolume = 3 the show is refused, while
            // equal values let it continue.
            if(AudioAdsCaching.getIsFeatureEnabled()){
                if(AudioAdsCaching.soundLimitForSkippableAds[0] > AdmonMediation.instance.admonConfig.deviceVolume ){
                    println("mediation log: adsSdk: audioads:  OdeeoSkippableController: can't show ad due to sound limit")
                    return false
                }
            }

            var audioAd = audioAds[adUnit.name] ?: return false
            if(audioAd.isAudioAdAvailable()){
                // The view request is counted before the show attempt, so it is recorded even when
                // showAudioAd then returns false.
                AdmonMediation.instance.featureController.unifiedTracking.viewRequest(adUnit)
                return audioAd.showAudioAd(uiVariant)
            }

            return false
        }
        catch (e : Exception){
            AdmonMediation.instance.admonConfig.logException(e);
            return false
        }


    }


    fun getIsAdAvailable(adUnit: AdUnit) : Boolean {
        return try{
            var audioAd = audioAds[adUnit.name] ?: return false
            return audioAd.isAudioAdAvailable()
        }
        catch (e : Exception){
            AdmonMediation.instance.admonConfig.logException(e);
            return false
        }
    }



    /**
     * Gives 0.0 both when no model exists and when the model has no current eCPM.
     */
    fun getExpectedCPM(adUnit: AdUnit) : Double {
        return try{
            var audioAd = audioAds[adUnit.name] ?: return 0.0
            return audioAd.getExpectedCPM()
        }
        catch (e : Exception){
            AdmonMediation.instance.admonConfig.logException(e);
            return 0.0
        }
    }



    fun forceCloseAd(adUnit: AdUnit): Boolean {
        return try{
            var audioAd = audioAds[adUnit.name] ?: return false
            audioAd.forceCloseAd()
            // True only means removeAd returned without throwing.
            return true
        }
        catch (e : Exception){
            AdmonMediation.instance.admonConfig.logException(e);
            return false
        }
    }


    /**
     * Called from the model's SDK listener; each one forwards the ad unit name unchanged to
     * OdeeoAds.
     */
    fun onAdStarted(adUnitName: String) {odeeoAds.onAdStarted(adUnitName)}
    fun onAdClicked(adUnitName: String) {odeeoAds.onAdClicked(adUnitName)}
    fun onAdClosed(adUnitName: String) {odeeoAds.onAdClosed(adUnitName)}
    fun onAdLoaded(adUnitName: String, eCPM : Double) {odeeoAds.onAdLoaded(adUnitName, eCPM)}
    fun onAdLoadFailed(adUnitName: String) {odeeoAds.onAdLoadFailed(adUnitName)}
    fun onAdViewFailed(adUnitName: String) {odeeoAds.onAdViewFailed(adUnitName)}
    fun onAdPaused(adUnitName: String, pauseReason : String) {odeeoAds.onAdPaused(adUnitName, pauseReason)}
    fun onAdRevenuePaid(adUnitName: String, revenue : Double) {odeeoAds.onAdRevenuePaid(adUnitName, revenue)}

}

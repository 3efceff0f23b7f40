/*
 * Keeps the audio ad SDK's state in one singleton that sits between the mediation layer and the
 * SDK. The order of calls matters: consent takes effect in the SDK only if set before initialize,
 * which passes the flag to the platform once. The SDK then answers through onSdkInitialized, and
 * only after a successful answer do requests, shows, availability checks, pause and resume reach
 * the SDK. SDK callbacks arrive by ad unit name, are looked up in the decision maker and
 * forwarded; names it does not know are dropped.
 */
package `in`.mellavo.admon.audio.evtaVioAds

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AdsSdkConstants
import `in`.mellavo.admon.AudioPlatform
import `in`.mellavo.admon.audio.evtaVioAds.skippableAds.EvtaVioSkippableController
import `in`.mellavo.admon.getAudioPlatform
import `in`.mellavo.admon.model.adUnitModel.AdUnit


/**
 * Routes audio ad calls for mediation source 7 to the skippable controller and relays SDK
 * callbacks to the decision maker. Consent calls are not gated on initialization; the other
 * SDK-facing calls are.
 */
object EvtaVioAds {

    /**
     * True from onAdStarted until onAdClosed; nothing else changes it.
     */
    private var _isAdPlaying = false
    private var _isInitialized = false
    /**
     * Read only by initialize, so a change after that does not reach the SDK from this object.
     */
    private var _isConsentGranted = false
    /**
     * Stays 0 until updateUiVariant is called. It goes to the SDK with each show.
     */
    private var _uiVariant = 0


    /**
     * All SDK calls go through this platform object.
     */
    private var audioPlatform: AudioPlatform = getAudioPlatform()
    /**
     * Empty when no ad is playing; forceCloseAd looks this name up.
     */
    private var _nameOfCurrentlyPlayingAdUnit = ""

    /**
     * The controller is given this object; only skippable ads, type 8, are handed to it.
     */
    private var evtaVioSkippableController = EvtaVioSkippableController(this)

    // mediation ad type: 8 = skippable, the only type this SDK serves
    fun forceCloseAd(){
        println("mediation log: adsSdk: audioads:  EvtaVioAds: force close ads _nameOfCurrentlyPlayingAdUnit = $_nameOfCurrentlyPlayingAdUnit")
        if(!_isInitialized){
            return
        }
        // The !! throws when the decision maker is not set, so it must exist once the SDK is
        // initialized.
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        // Uses the name stored by onAdStarted and cleared by onAdClosed. When the lookup gives
        // null, nothing is closed.
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(_nameOfCurrentlyPlayingAdUnit)?: return
        // Other ad types fall through, and nothing is closed.
        when(adUnitInfo.mediationAdType){
            8 -> evtaVioSkippableController.forceCloseAd(adUnitInfo)
        }
        println("mediation log: adsSdk: audioads:  EvtaVioAds: force close ads completed")
    }

    fun getIsAdAvailable(adUnit: AdUnit) : Boolean {
        if(!_isInitialized){
            return false
        }
        // Any type but 8 is never available here.
        return when(adUnit.mediationAdType){
            8 -> evtaVioSkippableController.getIsAdAvailable(adUnit)
            else -> false
        }
    }

    fun getIsAdPlaying():Boolean{
        // Reflects only the started and closed callbacks, not the decision maker's view.
        return _isAdPlaying
    }

    fun getIsSdkInitialized() : Boolean{
        // True only after onSdkInitialized(true); initialize alone does not make it true.
        return _isInitialized
    }

    fun getEvtaVioAppKey(gameGid:Int):String{
        // Only the JAM game id has a key; every other id gives an empty key, which stops
        // initialize.
        return when(gameGid) {
            AdsSdkConstants.JAM_GID -> AdsSdkConstants.JAM_EVTAVIO_KEY
            else -> ""
        }
    }


    fun grantConsent(){
        _isConsentGranted = true
    }

    fun initialize(){
        if(_isInitialized){
            // Once the SDK has reported ready, initialize does nothing, whatever the consent now
            // is.
            println("mediation log: adsSdk: audioads:  EvtaVioAds: already initialized returning")
            return
        }

        // The game id is read from the mediation config at the moment of this call.
        var admonMediation = AdmonMediation.instance
        val appKey = getEvtaVioAppKey(admonMediation.admonConfig.gid)

        println("mediation log: adsSdk: audioads:  EvtaVioAds: appKey = $appKey")
        // Only games with a key go on to initialize the SDK.
        if(appKey.isEmpty()){
            return
        }
        // This does not set _isInitialized, which waits for onSdkInitialized(true). The consent
        // flag is passed as it stands now.
        audioPlatform.evtaVioInitialize(appKey, _isConsentGranted)
    }


    fun onAdClicked(adUnitName:String){
        println("mediation log: adsSdk: audioads: EvtaVioAds: onAdClicked: adUnitName = ${adUnitName}")
        var decisionMaker  = AdmonMediation.instance.decisionMakerInstance!!
        // Clicks for unknown names are ignored.
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        decisionMaker.onAdClicked(mediationSource = adUnitInfo.mediationSource, adUnitId = adUnitInfo.adUnitId)
    }

    fun onAdClosed(adUnitName:String){
        println("mediation log: adsSdk: audioads: EvtaVioAds: onAdClosed: ")
        // State is cleared before the lookup, so a close for an unknown name still ends the
        // playing state.
        _nameOfCurrentlyPlayingAdUnit = ""
        _isAdPlaying = false
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        // The hide is reported before the close request is tracked.
        decisionMaker.onAdHidden(adUnitInfo.mediationSource, adUnitInfo.adUnitId)
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnitInfo, "Request_On_Closed")
    }

    /**
     * eCPM comes per thousand and is passed on per impression: 2.5 becomes 0.0025, and zero or
     * negative passes 0.0.
     */
    fun onAdLoaded(adUnitName:String, eCPM:Float){
        println ("mediation log: adsSdk: audioads: EvtaVioAds: onAdLoaded: adUnitName = $adUnitName" )
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return

        val cpm = if(eCPM > 0) eCPM / 1000.0 else 0.0
        // The ad unit is tagged as served by evtavio before the load is reported.
        adUnitInfo.networkServed = "evtavio"

        decisionMaker.onAdLoaded(mediationSource = adUnitInfo.mediationSource,
            adUnitId = adUnitInfo.adUnitId, revenue = cpm)
    }


    fun onAdLoadFail(adUnitName:String){
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        // The availability poll gives no reason, so load failures always report "request_failed".
        decisionMaker.onAdLoadFailed(mediationSource = adUnitInfo.mediationSource, adUnitId = adUnitInfo.adUnitId, error = "request_failed")
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnitInfo, "Request_On_Load_Failed")
    }

    fun onAdPaused(adUnitName:String, pauseReason:String){
        println("mediation log: adsSdk: audioads: EvtaVioAds: onAdPaused: adUnitName = $adUnitName")
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        // A pause reaches only tracking, with the SDK's reason; the decision maker hears nothing.
        AdmonMediation.instance.featureController.unifiedTracking.pauseTracking(adUnitInfo, pauseReason)
    }

    /**
     * Same per-impression scaling as onAdLoaded.
     */
    fun onAdRevenuePaid(adUnitName:String, ecpm:Float){
        println("mediation log: adsSdk: audioads: EvtaVioAds: onAdRevenuePaid: adUnitName = ${adUnitName}" )
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        val revenue = if(ecpm > 0) ecpm / 1000.0 else 0.0
        // revenueData is the scaled value as text, such as "0.0025" for an eCPM of 2.5, and is
        // marked non-encrypted because it is a plain number.
        decisionMaker.onRevenuePaid(mediationSource = adUnitInfo.mediationSource, adUnitId = adUnitInfo.adUnitId,
            adRevenue = revenue, networkName = "evtavio", adLabel = "",
            customAdapterNetwork = "",revenueData = revenue.toString(),isRevenueNonEncrypted = true)
    }

    fun onAdStarted(adUnitName:String, ecpm:Float){
        // The playing state is recorded before the ad unit lookup, so getIsAdPlaying and
        // forceCloseAd see this ad even when the decision maker does not know the name.
        _nameOfCurrentlyPlayingAdUnit = adUnitName
        _isAdPlaying = true

        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        // Example: an ecpm of 4.0 reports 0.004 as the display revenue.
        val revenue = if(ecpm > 0) ecpm / 1000.0 else 0.0

        decisionMaker.onAdDisplayed(mediationSource = adUnitInfo.mediationSource, adUnitId = adUnitInfo.adUnitId, revenue = revenue)

        println("mediation log: adsSdk: audioads: EvtaVioAds: onAdStarted: ecpm  = $ecpm")
        // The UI variant in effect when the ad starts is sent as the toaster tracking label.
        AdmonMediation.instance.featureController.unifiedTracking.toasterTracking(adUnitInfo, _uiVariant.toString())
    }

    fun onAdViewFailed(adUnitName:String, reason:String){
        println("mediation log: adsSdk: audioads: EvtaVioAds: onAdFailed: adUnitName = $adUnitName reason = $reason")
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        // The SDK's reason is passed on as the error text.
        decisionMaker.onAdDisplayFailed(mediationSource = adUnitInfo.mediationSource, adUnitId = adUnitInfo.adUnitId, error = reason)
        AdmonMediation.instance.featureController.unifiedTracking.requestTracking(adUnitInfo, "Request_On_View_Failed")
    }

    fun onPause(){
        // Before a successful init, pause and resume are no-ops.
        if(!_isInitialized){
            return
        }
        audioPlatform.evtaVioPauseAd()
    }

    fun onResume(){
        if(!_isInitialized){
            return
        }
        audioPlatform.evtaVioResumeAd()
    }


    /**
     * The only place _isInitialized becomes true. A failed start leaves it false, so a later
     * initialize may try again.
     */
    fun onSdkInitialized(isSuccess: Boolean){
        println("mediation log: adsSdk: audioads:  EvtaVioAds: onSdkInitialized isSuccess = $isSuccess" )
        if(!isSuccess){
            return
        }
        _isInitialized = true
        // Reported with mediation source 7, the source this object serves.
        AdmonMediation.instance.decisionMakerInstance!!.onMediationSdkInitialized(7)
    }

    fun requestAdUnit(adUnit: AdUnit) : Boolean{
        println("mediation log: adsSdk: audioads:  EvtaVioAds: requestAdUnit adUnitName = ${adUnit.name}" +
                "mediation type = ${adUnit.mediationAdType}")

        if(!_isInitialized){
            return false
        }
        return when(adUnit.mediationAdType){
            // The controller's result is returned as it is; the answer is also false when the SDK
            // is not initialized or the type is not 8.
            8 -> evtaVioSkippableController.loadSkippableAd(adUnit)
            else -> false
        }
    }

    fun revokeConsent(){
        _isConsentGranted = false
    }

    fun showAnyAdUnitAvailable(adUnit: AdUnit):Boolean{
        if(!_isInitialized){
            return false
        }
        return when(adUnit.mediationAdType){
            8 -> evtaVioSkippableController.showAd(adUnit, _uiVariant)
            else -> false
        }
    }

    /**
     * The variant is read when an ad is shown and when it starts, so a change affects only later
     * ads.
     */
    fun updateUiVariant(uiVariant:Int){
        _uiVariant = uiVariant
    }
}

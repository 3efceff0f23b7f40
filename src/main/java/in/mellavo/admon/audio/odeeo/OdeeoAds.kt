/*
 * Routes the mediation layer's calls for one audio ad network to a rewarded or a skippable
 * controller, chosen by the ad unit's mediation type. It also turns the network's callbacks, which
 * are keyed by ad unit name, into decision-maker events and tracking requests. State is shared in
 * the object. The initialized flag gates every request, availability, price, show, pause, resume
 * and force-close call. The playing flag and the current unit name are set by onAdStarted and
 * cleared by onAdClosed. Each callback looks its unit up by name and returns silently when the
 * decision maker does not know that name.
 */
package `in`.mellavo.admon.audio.odeeo

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.AudioPlatform
import `in`.mellavo.admon.audio.odeeo.rewardedAds.OdeeoRewardedController
import `in`.mellavo.admon.audio.odeeo.skippableAds.OdeeoSkippableController
import `in`.mellavo.admon.getAudioPlatform
import `in`.mellavo.admon.model.adUnitModel.AdUnit


object OdeeoAds {

    /**
     * True from onAdStarted until onAdClosed; only getIsAdPlaying reads it.
     */
    private var _isAdPlaying = false
    /**
     * Set only in onSdkInitialized and never reset here; while false, the gated methods return
     * false or 0.0, or do nothing.
     */
    private var _isInitialized = false
    /**
     * Passed to the platform on initialize and on show, and reported as a string to toaster
     * tracking; it stays 0 until updateUiVariant is called.
     */
    private var _uiVariant =0


    /**
     * The platform is obtained once, when the object is first accessed.
     */
    private var audioPlatform: AudioPlatform = getAudioPlatform()
    /**
     * Empty except between onAdStarted and onAdClosed; forceCloseAd uses it to find which
     * controller to close.
     */
    private var _nameOfCurrentlyPlayingAdUnit = ""

    /**
     * Both controllers receive this object at construction, so they are built when the object is
     * first accessed.
     */
    private var odeeoSkippableController = OdeeoSkippableController(this)
    private var odeeoRewardedController = OdeeoRewardedController(this)

    // mediation ad types: 7 = rewarded, 8 = skippable
    fun forceCloseAd(){
        println("mediation log: adsSdk: audioads:  OdeeoAds: force close ads _nameOfCurrentlyPlayingAdUnit = $_nameOfCurrentlyPlayingAdUnit")
        // Closes the unit recorded by onAdStarted. A mediation type other than 7 or 8 leaves
        // closeStatus false, which is only logged.
        if(!_isInitialized){
            return
        }
        // The !! throws a NullPointerException if the decision maker has not been created; the
        // same holds in every callback below.
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(_nameOfCurrentlyPlayingAdUnit)?: return
        var closeStatus = false
        when(adUnitInfo.mediationAdType){
            7 -> {
                closeStatus = odeeoRewardedController.forceCloseAd(adUnitInfo)
            }
            8 -> {
                closeStatus = odeeoSkippableController.forceCloseAd(adUnitInfo)
            }
        }
        println("mediation log: adsSdk: audioads:  OdeeoAds: force close ads closeStatus$closeStatus")
        println("mediation log: adsSdk: audioads:  OdeeoAds: force close ads completed")
    }

    fun getExpectedCpm(adUnit:AdUnit):Double{
        if(!_isInitialized){
            return 0.0
        }
        // onAdStarted divides this value by 1000 before reporting it.
        return when(adUnit.mediationAdType){
            7 -> odeeoRewardedController.getExpectedCPM(adUnit)
            8 -> odeeoSkippableController.getExpectedCPM(adUnit)
            else -> 0.0
        }
    }


    fun getIsAdAvailable(adUnit: AdUnit) : Boolean {
        if(!_isInitialized){
            return false
        }
        return when(adUnit.mediationAdType){
            7 -> odeeoRewardedController.getIsAdAvailable(adUnit)
            8 -> odeeoSkippableController.getIsAdAvailable(adUnit)
            else -> false
        }
    }

    fun getIsAdPlaying():Boolean{
        return _isAdPlaying
    }

    fun getIsSdkInitialized() : Boolean{
        return _isInitialized
    }

    /**
     * Only game gid 11 maps to a non-empty key; any other gid gets an empty string, which makes
     * initialize return before it touches the platform.
     */
    fun getOdeeoAppKey(gameGid:Int):String{
        return when(gameGid) {
            11 -> "YOUR_ODEEO_APP_KEY"
            else -> ""
        }
    }


    fun grantConsent(){
        audioPlatform.odeeoGrantConsent()
    }

    fun initialize(){
        // This checks only the flag that onSdkInitialized sets, so a call made before that
        // callback arrives passes this check.
        if(_isInitialized){
            println("mediation log: adsSdk: audioads:  OdeeoAds: already initialized returning")
            return
        }

        var admonMediation = AdmonMediation.instance
        val appKey = getOdeeoAppKey(admonMediation.admonConfig.gid)

        println("mediation log: adsSdk: audioads:  OdeeoAds: appKey = $appKey")
        if(appKey.isEmpty()){
            return
        }
        // _isInitialized is not set here; it changes only when onSdkInitialized is called.
        audioPlatform.odeeoInitialize(appKey,_uiVariant)
    }


    fun onAdClicked(adUnitName:String){
        println("mediation log: adsSdk: audioads: OdeeoAds: onAdClicked: adUnitName = ${adUnitName}")
        var decisionMaker  = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        AdmonMediation.instance.decisionMakerInstance!!.onAdClicked(mediationSource = adUnitInfo.mediationSource, adUnitId = adUnitInfo.adUnitId)
    }

    fun onAdClosed(adUnitName:String){
        println("mediation log: adsSdk: audioads: OdeeoAds: onAdClosed: ")
        // Playing state is cleared before the lookup, so it resets even when the name is unknown
        // to the decision maker.
        _nameOfCurrentlyPlayingAdUnit = ""
        _isAdPlaying = false
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        // This passes the fixed value 2 as the first argument, the same value onSdkInitialized
        // passes, rather than the unit's mediationSource.
        AdmonMediation.instance.decisionMakerInstance!!.onAdHidden(2, adUnitInfo.adUnitId)
        var admonMediation = AdmonMediation.instance
        admonMediation.featureController.unifiedTracking.requestTracking(adUnitInfo, "Request_On_Closed")
    }

    fun onAdLoaded(adUnitName:String, eCPM:Double){
        println ("mediation log: adsSdk: audioads: OdeeoAds: onAdLoaded: adUnitName = $adUnitName" )
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return

        // The network's eCPM is per thousand impressions, so it is divided by 1000 for
        // per-impression revenue: 2.5 becomes 0.0025, and zero or a negative value gives 0.0.
        var cpm = 0.0
        if(eCPM > 0){
            cpm = eCPM/1000
        }
        // The unit is marked as served by this network before the load is reported.
        adUnitInfo.networkServed = "odeeo"

        AdmonMediation.instance.decisionMakerInstance!!.onAdLoaded(mediationSource = adUnitInfo.mediationSource,
            adUnitId = adUnitInfo.adUnitId, revenue = cpm)

    }


    fun onAdLoadFailed(adUnitName:String){
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        // This reports a fixed error string, then sends a load-failed tracking request.
        AdmonMediation.instance.decisionMakerInstance!!.onAdLoadFailed(mediationSource = adUnitInfo.mediationSource, adUnitId= adUnitInfo.adUnitId, error = "request_failed")
        var admonMediation = AdmonMediation.instance
        admonMediation.featureController.unifiedTracking.requestTracking(adUnitInfo, "Request_On_Load_Failed")
    }

    fun onAdPaused(adUnitName:String, pauseReason:String){
        println("mediation log: adsSdk: audioads: OdeeoAds: onAdPaused: adUnitName = $adUnitName")
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        var admonMediation = AdmonMediation.instance
        // A pause reaches only tracking; the decision maker gets no event.
        admonMediation.featureController.unifiedTracking.pauseTracking(adUnitInfo, pauseReason)
    }

    fun onAdRevenuePaid(adUnitName:String, revenue:Double){
        println("mediation log: adsSdk: audioads: OdeeoAds: onAdRevenuePaid: adUnitName = ${adUnitName}" )
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        // Revenue is passed unscaled, unlike the load and display values, and also as its string
        // form with isRevenueNonEncrypted set.
        AdmonMediation.instance.decisionMakerInstance!!.onRevenuePaid(mediationSource = adUnitInfo.mediationSource, adUnitId = adUnitInfo.adUnitId,
            adRevenue = revenue, networkName = "odeeo", adLabel = "",
            customAdapterNetwork = "",revenueData = revenue.toString(),isRevenueNonEncrypted = true)
    }

    fun onAdStarted(adUnitName:String){
        // Recorded before the lookup, so forceCloseAd and getIsAdPlaying see the ad even if the
        // name is unknown.
        _nameOfCurrentlyPlayingAdUnit = adUnitName
        _isAdPlaying = true

        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        var ecpm = getExpectedCpm(adUnitInfo)
        // Same scaling as onAdLoaded: an expected CPM of 4.0 is reported as 0.004. The log line
        // below prints the unscaled value.
        ecpm = if(ecpm > 0) ecpm/1000 else 0.0

        AdmonMediation.instance.decisionMakerInstance!!.onAdDisplayed(mediationSource  = adUnitInfo.mediationSource, adUnitId = adUnitInfo.adUnitId, revenue = ecpm)

        println("mediation log: adsSdk: audioads: OdeeoAds: onAdStarted: ecpm  = ${getExpectedCpm(adUnitInfo)}")
        var admonMediation = AdmonMediation.instance
        admonMediation.featureController.unifiedTracking.toasterTracking(adUnitInfo, _uiVariant.toString())

    }

    fun onAdViewFailed(adUnitName:String){
        println("mediation log: adsSdk: audioads: OdeeoAds: onAdFailed: adUnitName = $adUnitName")
        var decisionMaker = AdmonMediation.instance.decisionMakerInstance!!
        var adUnitInfo = decisionMaker.getAdUnitForAdUnitName(adUnitName)?: return
        // Display failure is reported with an empty error, followed by a view-failed tracking
        // request.
        AdmonMediation.instance.decisionMakerInstance!!.onAdDisplayFailed(mediationSource = adUnitInfo.mediationSource, adUnitId = adUnitInfo.adUnitId, error = "")
        var admonMediation = AdmonMediation.instance
        admonMediation.featureController.unifiedTracking.requestTracking(adUnitInfo, "Request_On_View_Failed")
    }

    fun onPause(){
        if(!_isInitialized){
            return
        }
        // Pause and resume reach the platform only after initialization.
        audioPlatform.odeeoPauseAd()
    }

    fun onResume(){
        if(!_isInitialized){
            return
        }

        audioPlatform.odeeoResumeAd()
    }


    fun onSdkInitialized(){
        println("mediation log: adsSdk: audioads:  OdeeoAds: onSdkInitialized" )
        // This is the only place the flag becomes true; the decision maker is then told, with the
        // value 2.
        _isInitialized = true
        val decisionMakerInstance = AdmonMediation.instance.decisionMakerInstance!!
        decisionMakerInstance.onMediationSdkInitialized(2)
    }

    fun requestAdUnit(adUnit: AdUnit) : Boolean{
        println("mediation log: adsSdk: audioads:  OdeeoAds: requestAdUnit adUnitName = ${adUnit.name}" +
                "mediation type = ${adUnit.mediationAdType}")

        if(!_isInitialized){
            return false
        }
        // Returns the controller's load result; it is false before initialization or for types
        // other than 7 and 8.
        return when(adUnit.mediationAdType){
            7 -> odeeoRewardedController.loadRewardedAd(adUnit)
            8 -> odeeoSkippableController.loadSkippableAd(adUnit)
            else -> false
        }


    }

    fun revokeConsent(){
        audioPlatform.odeeoRevokeConsent()
    }

    fun showAnyAdUnitAvailable(adUnit: AdUnit):Boolean{
        if(!_isInitialized){
            return false
        }
        // Each controller receives the current UI variant along with the unit.
        return when(adUnit.mediationAdType){
            7 -> odeeoRewardedController.showAd(adUnit, _uiVariant)
            8 -> odeeoSkippableController.showAd(adUnit,_uiVariant)
            else -> false
        }
    }

    fun updateUiVariant(uiVariant:Int){
        // Affects later shows and toaster tracking; it does not re-run initialize.
        _uiVariant = uiVariant
    }
}

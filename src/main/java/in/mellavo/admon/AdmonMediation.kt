/*
 * Coordinates ad SDK startup and app lifecycle through one lazily created, process-wide instance.
 * initialize stores the host config and decision maker, then starts the platform, the feature
 * controller, post-bid ads (sharing the controller's historic client) and audio ad caching, in
 * that order. Pause is forwarded to the historic client, in-app ads and post-bid ads, while resume
 * reaches only post-bid ads. The decision maker and post-bid ads are exposed to other code.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.features.FeatureController

class AdmonMediation private constructor() {

    companion object {
        @get:JvmName("instance")
        val instance: AdmonMediation by lazy { AdmonMediation() }
        fun getInstance(): AdmonMediation = instance
    }
    lateinit var admonConfig: AdmonConfig
    var featureController=FeatureController()
    private var postBidAds= PostBidAds()
    private var decisionMaker: DecisionMakerInterFace? = null
    private var isInitialized = false
    private val platform = getPlatform()


    fun initBridgeDependentFeatures(){
        // Bridge-dependent features start only once the feature controller reports itself
        // initialized; before that the call does nothing.
        if (!featureController.getIsInitialized()) return
        featureController.initBridgeDependentFeatures()
    }

    fun initialize(config: AdmonConfig, decisionMaker: DecisionMakerInterFace){
        // A repeated call keeps the first config and decision maker.
        if (isInitialized) {
            println("mediation log: adsSdk: already Initialized, returning.")
            return
        }
        println("mediation log: adsSdk: Starting Initialization.")
        admonConfig= config
        platform.initialize()
        this.decisionMaker=decisionMaker
        featureController.initialize(decisionMaker)
        postBidAds.initialize(decisionMaker,featureController.historicClient)
        AudioAdsCaching.initialize()
        isInitialized = true
        println("mediation log: adsSdk: Initialization complete.")
    }

    fun onAppPause() {
        featureController.historicClient.onAppPause()
        featureController.iads.onAppPause()
        postBidAds.onAppPause()
    }

    fun onAppResume() {
        postBidAds.onAppResume()
    }

    val decisionMakerInstance: DecisionMakerInterFace?
        get() = decisionMaker

    val posBidAds: PostBidAds
        get() = postBidAds

}

package `in`.mellavo.admon.adSources.postbid.networks

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.adSources.postbid.PostBidConstants
import `in`.mellavo.admon.adSources.postbid.adFormats.PbAdModel
import `in`.mellavo.admon.networks.BidmachineNet
import `in`.mellavo.admon.networks.InmobiNet
import `in`.mellavo.admon.networks.NetworkInterface
import `in`.mellavo.admon.util.MediationUtil

/**
 * Model class for all the supported networks for PostBid
 * @property pbNetworkCallbacks Instance of the [PbNetworkCallbacks] class that is responsible for receiving callbacks from the ad network
 * @property networkKey Key of the network for which this class is being created
 * @property primaryNetworkInstance Primary instance of [NetworkInterface]
 * @property isItReqActive Is a network request currently active for IT ad type
 * @property isRvReqActive Is a network request currently active for RV ad type
 * @property sdkInitCallbackSent Is the sdk init callback successfully sent from the network class
 * @property secondNetworkInstance Secondary instance of [NetworkInterface]
 */
class PbNetworkModel private constructor(private val pbNetworkCallbacks: PbNetworkCallbacks,
                                         private val networkKey: String) : PbNetworkInterface {
  private var isItReqActive = false
  private var isRvReqActive = false

  private var sdkInitCallbackSent = false
  private var secondNetworkInstance: NetworkInterface? = null
  private var primaryNetworkInstance: NetworkInterface?

  companion object {
    lateinit var callbacks: PbNetworkCallbacks

    // Every call replaces the shared companion callbacks, so they always belong to the model from
    // the most recent create call.
    fun create(callbackInterface: PbAdModel.NetworkCallbacks, networkKey: String): PbNetworkModel {
      callbacks = PbNetworkCallbacks(callbackInterface)
      val model = PbNetworkModel(callbacks, networkKey)
      // The callbacks are bound to the model before initialize runs, so that init callbacks from
      // the network SDK can reach this model.
      callbacks.setNetworkInstance(model, networkKey)
      model.initialize()
      return model
    }
  }

  init {
    // Null for keys other than "im" and "bd". All public request methods then return early.
    primaryNetworkInstance = getNetworkObjectForKey()
  }

  //*************************************** Public Methods ***************************************//

  /**
   * Method to initialize the sdk of this network using the [primaryNetworkInstance]
   */
  fun initialize() {
    primaryNetworkInstance?.initialize(pbNetworkCallbacks)
  }

  /**
   * Method to check if the there is an active request on this network class for a specific adType
   * @param adType Type of ad to check request (valid values: 1 and 3)
   *
   * @return True / false based on if there is an active request or not
   */
  override fun isRequestActive(adType: Int): Boolean {
    // 1 is interstitial (IT) and 3 is rewarded (RV). Any other value reports no active request.
    return when (adType) {
      1 -> isItReqActive
      3 -> isRvReqActive
      else -> false
    }
  }

  /**
   * Method to load interstitial ad request on this network instance
   * @param requestFloor Floor of the request to be made
   * @param requestId ID of the request to be made
   *
   * @return True / false based on if request was successfully sent
   */
  override fun sendInterLoadRequest(requestFloor: Double, requestId: Int): Boolean {
    // Any exception is logged and reported as a failed request, leaving isItReqActive unchanged.
    return try {
      if (primaryNetworkInstance == null) {
        println("mediation log: adsSdk: postBid: 1: $networkKey" + ": load: primary ad object is null, returning..")
        return false
      }
      val networkPlacementId =
        getNetworkPlacementIdForAdType(1)
      if (networkPlacementId.isNullOrBlank()) {
        println("mediation log: adsSdk: postBid: 1: $networkKey" + ": load: invalid network placement id, returning..")
        return false
      }
      val isAdLoadReqSent: Boolean
      // If the primary already holds a loaded interstitial, the new load goes to a second instance
      // so the loaded ad is not asked to load again. The second instance is created once and then
      // reused.
      if (primaryNetworkInstance!!.isAdLoaded(1)) {
        if (secondNetworkInstance == null) {
          println("mediation log: adsSdk: postBid: 1: $networkKey" + ": Creating second instance.")
          secondNetworkInstance = getNetworkObjectForKey()
        }
        println("mediation log: adsSdk: postBid: 1: $networkKey" + ": Sending load request to second instance.")
        isAdLoadReqSent = secondNetworkInstance!!.loadInterstitialAd(networkPlacementId,
          requestFloor,
          requestId,
          pbNetworkCallbacks)
      } else {
        println("mediation log: adsSdk: postBid: 1: $networkKey" + ": sending load request on primary instance")
        isAdLoadReqSent = primaryNetworkInstance!!.loadInterstitialAd(networkPlacementId,
          requestFloor,
          requestId,
          pbNetworkCallbacks)
      }
      // The active flag is only ever set to true here. Clearing it is left to setItReqActive.
      if (isAdLoadReqSent) isItReqActive = true
      return isAdLoadReqSent
    } catch (e: Exception) {
      println("mediation log: adsSdk: postBid: 1: $networkKey" + ": Exception in sending load request: $e")
      AdmonMediation.getInstance().admonConfig.logException(e)
      false
    }
  }

  /**
   * Method to show loaded interstitial ad
   *
   * @return True / false based on if ad show was success
   */
  override fun sendInterShowRequest(): Boolean {
    return try {
      // Stays false when neither instance has a loaded interstitial.
      var isAdShown = false
      if (primaryNetworkInstance == null) {
        println("mediation log: adsSdk: postBid: 1: $networkKey" + ": show: primary ad object is null, returning..")
        return false
      }
      val networkPlacementId =
        getNetworkPlacementIdForAdType(1)
      if (networkPlacementId.isNullOrBlank()) {
        println("mediation log: adsSdk: postBid: 1: $networkKey" + ": show: invalid network placement id, returning..")
        return false
      }
      // The primary is preferred when both instances hold a loaded ad.
      if (primaryNetworkInstance!!.isAdLoaded(1)) {
        println("mediation log: adsSdk: postBid: 1: $networkKey" + ": show: sending request to primary instance.")
        isAdShown = primaryNetworkInstance!!.showInterstitialAd(networkPlacementId)
        // View tracking uses the request id of the instance asked to show. It is sent even when
        // showInterstitialAd returns false.
        pbNetworkCallbacks.sendViewRequestTracking(primaryNetworkInstance!!.requestId,
          1,
          networkPlacementId)
      } else if (secondNetworkInstance != null && secondNetworkInstance!!.isAdLoaded(1)) {
        println("mediation log: adsSdk: postBid: 1: $networkKey" + ": show: sending request to second instance.")
        isAdShown = secondNetworkInstance!!.showInterstitialAd(networkPlacementId)
        pbNetworkCallbacks.sendViewRequestTracking(secondNetworkInstance!!.requestId,
          1,
          networkPlacementId)
      }
      return isAdShown
    } catch (e: Exception) {
      AdmonMediation.getInstance().admonConfig.logException(e)
      false
    }
  }

  /**
   * Method to load rewarded ad request on this network instance
   * @param requestFloor Floor of the request to be made
   * @param requestId ID of the request to be made
   *
   * @return True / false based on if request was successfully sent
   */
  override fun sendRewardedLoadRequest(requestFloor: Double, requestId: Int): Boolean {
    // Any exception is logged and reported as a failed request, leaving isRvReqActive unchanged.
    return try {
      if (primaryNetworkInstance == null) {
        println("mediation log: adsSdk: postBid: 3: $networkKey" + ": show: primary ad object is null, returning..")
        return false
      }
      val networkPlacementId =
        getNetworkPlacementIdForAdType(3)
      if (networkPlacementId.isNullOrBlank()) {
        println("mediation log: adsSdk: postBid: 3: $networkKey" + ": show: invalid network placement id, returning..")
        return false
      }
      val isAdLoadReqSent: Boolean
      // Same as the interstitial path: a loaded primary sends the new rewarded load to the lazily
      // created second instance.
      if (primaryNetworkInstance!!.isAdLoaded(3)) {
        if (secondNetworkInstance == null) {
          println("mediation log: adsSdk: postBid: 3: $networkKey" + ": Creating second instance.")
          secondNetworkInstance = getNetworkObjectForKey()
        }
        println("mediation log: adsSdk: postBid: 3: $networkKey" + ": Sending load request to second instance.")
        isAdLoadReqSent = secondNetworkInstance!!.loadRewardedAd(networkPlacementId,
          requestFloor,
          requestId,
          pbNetworkCallbacks)
      } else {
        println("mediation log: adsSdk: postBid: 3: $networkKey" + ": sending load request on primary instance")
        isAdLoadReqSent = primaryNetworkInstance!!.loadRewardedAd(networkPlacementId,
          requestFloor,
          requestId,
          pbNetworkCallbacks)
      }
      // The active flag is only ever set to true here. Clearing it is left to setRvReqActive.
      if (isAdLoadReqSent) isRvReqActive = true
      return isAdLoadReqSent
    } catch (e: Exception) {
      println("mediation log: adsSdk: postBid: 3: $networkKey" + ": Exception in sending load request: $e")
      AdmonMediation.getInstance().admonConfig.logException(e)
      false
    }
  }

  /**
   * Method to show loaded rewarded ad
   *
   * @return True / false based on if ad show was success
   */
  override fun sendRewardedShowRequest(): Boolean {
    return try {
      // Stays false when neither instance has a loaded rewarded ad.
      var isAdShown = false
      if (primaryNetworkInstance == null) {
        println("mediation log: adsSdk: postBid: 3: $networkKey" + ": show: primary ad object is null, returning..")
        return false
      }
      val networkPlacementId =
        getNetworkPlacementIdForAdType(3)
      if (networkPlacementId.isNullOrBlank()) {
        println("mediation log: adsSdk: postBid: 3: $networkKey" + ": show: invalid network placement id, returning..")
        return false
      }
      if (primaryNetworkInstance!!.isAdLoaded(3)) {
        println("mediation log: adsSdk: postBid: 3: $networkKey" + ": show: sending request to primary instance.")
        isAdShown = primaryNetworkInstance!!.showRewardedAd(networkPlacementId)
        // View tracking uses the request id of the instance asked to show. It is sent even when
        // showRewardedAd returns false.
        pbNetworkCallbacks.sendViewRequestTracking(primaryNetworkInstance!!.requestId,
          3,
          networkPlacementId)
      } else if (secondNetworkInstance != null && secondNetworkInstance!!.isAdLoaded(3)) {
        println("mediation log: adsSdk: postBid: 3: $networkKey" + ": show: sending request to second instance.")
        isAdShown = secondNetworkInstance!!.showRewardedAd(networkPlacementId)
        pbNetworkCallbacks.sendViewRequestTracking(secondNetworkInstance!!.requestId,
          3,
          networkPlacementId)
      }
      return isAdShown
    } catch (e: Exception) {
      AdmonMediation.getInstance().admonConfig.logException(e)
      false
    }
  }

  /**
   * Method to send loss notification to network
   * @param adType AdFormat of the ad that has lost
   * @param winnerNetwork Key of the network for which the ad won
   * @param revenue Price quoted by the winner network
   */
  override fun sendLossNotifAndDestroy(adType: Int, winnerNetwork: String, revenue: Double, trackingData: MutableMap<String, String>) {
    if (primaryNetworkInstance == null) {
      return
    }
    println("mediation log: adsSdk: postBid: ${adType}: $networkKey" + ": sending loss notification to network.")
    // Only an instance holding a loaded ad of this type is a candidate. With none, no loss
    // notification is sent and nothing is destroyed.
    val instanceToDestroy = getInstanceToDestroy(adType) ?: return
    val winnerNetworkName = MediationUtil.getNetworkNameForKey(winnerNetwork)
    // When the winning key equals this network's own key, "applovin" is reported as the winner
    // instead of the mapped network name.
    instanceToDestroy.sendLossNotif(adType,
      if (winnerNetwork == networkKey) "applovin"
      else winnerNetworkName,
      revenue)
    println("mediation log: adsSdk: postBid: ${adType}: $networkKey" + ": destroying request.")
    // The chosen instance's own request id is passed, so destroyRequest resolves back to this same
    // instance.
    destroyRequest(adType, true, trackingData, instanceToDestroy.requestId)
  }

  /**
   * Method to send timeout loading for particular ad type
   * @param adType Type of ad to send timeout request for
   */
  override fun terminateRequest(adType: Int, requestId: Int) {
    if (primaryNetworkInstance == null) {
      return
    }
    println("mediation log: adsSdk: postBid: ${adType}: $networkKey" + ": Terminating live request.")
    val placementId = getNetworkPlacementIdForAdType(adType)
    if (!placementId.isNullOrBlank()) {
      // Reports a load failure with reason "request_timeout" through this model's
      // callbacks. Active flags and instances are left unchanged, and nothing is reported when
      // there is no placement id.
      pbNetworkCallbacks.onAdLoadFailed(placementId, networkKey, "request_timeout", requestId)
    }
  }

  //************************************** Private Methods ****************************************//

  /**
   * Method to destroy request on this network instance
   * @param adType Type of ad to destroy instance for
   * @param sendTracking Should tracking be send after destroying request
   * @param trackingData Data to be send in tracking
   * @param destroyInstanceRequestId ID of the request to be destroyed
   */
  fun destroyRequest(adType: Int,
                     sendTracking: Boolean,
                     trackingData: MutableMap<String, String>,
                     destroyInstanceRequestId: Int) {
    try {
      if (primaryNetworkInstance == null) {
        return
      }
      var instanceToDestroy: NetworkInterface? = null
      // The instance is matched by request id, and the primary is checked first. An id matching
      // neither instance does nothing.
      if (primaryNetworkInstance!!.requestId == destroyInstanceRequestId) {
        instanceToDestroy = primaryNetworkInstance
      } else if (secondNetworkInstance?.requestId == destroyInstanceRequestId) {
        instanceToDestroy = secondNetworkInstance
      }
      if (instanceToDestroy == null) {
        return
      }
      if (sendTracking) {
        // The caller's map is modified in place.
        trackingData["network"] = networkKey
        // Revenue is multiplied by 1000 to give the CPM. Example: 0.0025 becomes 2.5.
        val revenue = instanceToDestroy.getRevenue(adType) * 1000L
        trackingData["current_used_cpm"] = MediationUtil.toNonScientificString(revenue)
        trackingData["requestId"] = instanceToDestroy.requestId.toString()
        PostBidAds.sendPostBidTracking("destroy", adType, trackingData)
      }
      instanceToDestroy.destroy(adType)
    } catch (e: Exception) {
      AdmonMediation.getInstance().admonConfig.logException(e)
    }
  }

  private fun getInstanceToDestroy(adType: Int): NetworkInterface? {
    if (primaryNetworkInstance == null) {
      return null
    }
    println("mediation log: adsSdk: postBid: ${adType}: $networkKey" + ": Getting instance to destroy.")
    if (secondNetworkInstance == null) {
      return if (primaryNetworkInstance!!.isAdLoaded(adType)) primaryNetworkInstance else null
    }
    val isFirstLoaded = primaryNetworkInstance!!.isAdLoaded(adType)
    val isSecondLoaded = secondNetworkInstance!!.isAdLoaded(adType)
    if (isFirstLoaded && isSecondLoaded) {
      val firstVal = primaryNetworkInstance!!.getRevenue(adType)
      val secondVal = secondNetworkInstance!!.getRevenue(adType)
      // With both loaded, the lower-revenue one is destroyed and the higher one kept. Ties destroy
      // the primary. Example: primary 0.002, second 0.003 gives the primary.
      return if (firstVal > secondVal) secondNetworkInstance else primaryNetworkInstance
    }
    if (isFirstLoaded) {
      return primaryNetworkInstance
    }
    return if (isSecondLoaded) {
      secondNetworkInstance
    } else null
  }

  /**
   * Method to create & return network instance based on network key passed to this Model class
   *
   * @return [NetworkInterface] instance
   */
  private fun getNetworkObjectForKey(): NetworkInterface? {
    return try {
      // Each call builds a new SDK wrapper. Constructor exceptions are logged and turn into null.
      when (networkKey) {
        "im" -> InmobiNet()
        "bd" -> BidmachineNet()
        else -> null
      }
    } catch (e: Exception) {
      AdmonMediation.getInstance().admonConfig.logException(e)
      null
    }
  }

  /**
   * Method to return the network placement id for this network instance based on certain ad format
   *
   * @return Placement id of this network
   */
  private fun getNetworkPlacementIdForAdType(adType: Int): String? {
    // Null when the key or gid has no map, or when the map has no entry for this ad type.
    val placementIdMapForNetwork = getPlacementIdMapForNetwork() ?: return null
    return placementIdMapForNetwork[adType]
  }

  /**
   * Method to get placement id map for this networkKey
   *
   * @return Map filled with placement ids
   */
  fun getPlacementIdMapForNetwork(): Map<Int, String>? {
    // Placement ids are looked up by the configured gid. An unknown gid gives null, so load and
    // show return false.
    val gid = AdmonMediation.getInstance().admonConfig.gid
    return when (networkKey) {
      "im" -> PostBidConstants.PB_INMOBI_PLACEMENT_ID[gid]
      "bd" -> PostBidConstants.PB_BIDMACHINE_PLACEMENT_ID[gid]
      else -> null
    }
  }

  fun getSdkInitCallbackSent(): Boolean {
    return sdkInitCallbackSent
  }

  fun isItReqActive(): Boolean {
    return isItReqActive
  }

  fun isRvReqActive(): Boolean {
    return isRvReqActive
  }

  fun setItReqActive(itReqActive: Boolean) {
    isItReqActive = itReqActive
  }

  fun setRvReqActive(rvReqActive: Boolean) {
    isRvReqActive = rvReqActive
  }

  fun setSdkInitCallbackSent(sdkInitCallbackSent: Boolean) {
    this.sdkInitCallbackSent = sdkInitCallbackSent
  }
}

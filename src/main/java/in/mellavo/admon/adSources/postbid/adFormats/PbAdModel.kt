/*
 * Runs post-bid ad loading for one ad type, keeping the highest-revenue loaded ad and deciding
 * when to request a better one. initialize parses the runtime settings and checks the user's
 * eligibility. After the configured delay it creates the network objects; the first request goes
 * out when every eligible network reports SDK init, or after a five-second fallback wait.
 * checkAndSendPostBidRequest decides whether to request, and sendRequestToNetworks resets live
 * requests, advances requestId, updates the show unit's retry data and computes the CPM floor.
 * NetworkCallbacks receives results, keeps the best ad and sends loss notices to the rest. A timer
 * repeats the check every requestInterval seconds.
 */
package `in`.mellavo.admon.adSources.postbid.adFormats

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.adSources.postbid.CallbackInterface
import `in`.mellavo.admon.adSources.postbid.PostBidAds
import `in`.mellavo.admon.adSources.postbid.PostBidRuntimes
import `in`.mellavo.admon.adSources.postbid.networks.PbNetworkModel
import `in`.mellavo.admon.features.DataBaseHelper
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.model.adUnitModel.AdUnitIt
import `in`.mellavo.admon.model.adUnitModel.AdUnitRv
import `in`.mellavo.admon.util.MediationUtil
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

abstract class PbAdModel(
        internal val mediationAdType: Int,
        val historicClient: HistoricClient,
        val postBidAdsCallback: PostBidAds.PostBidAdsCallback,
        private val decisionMaker: DecisionMakerInterFace
) {

    /**
     * Null until initialize parses the runtime string; isUserEligible only becomes true after this
     * is loaded, which is what makes the later runtimes!! uses hold.
     */
    protected var runtimes: PostBidRuntimes? = null
    /**
     * Outstanding network loads in the current round: each load or load-failure callback
     * decrements it, terminateAllLiveRequests zeroes it, and reaching 0 marks the round as
     * finished.
     */
    protected var liveRequestCount = 0
    /**
     * Floor in per-impression revenue units; it is multiplied by 1000 wherever it is reported as a
     * CPM value.
     */
    protected var requestFloor = 0.0
    private var isAppPaused = false
    /**
     * Set to true only in initialize, after the runtimes load and checkEligibility passes; most
     * methods return immediately while it is false.
     */
    var isUserEligible = false
    /**
     * Set to true after a load, a hide, a display failure or the initial send. It picks
     * "view_or_not_highest" over "retry_request" and chooses which timestamp a request updates,
     * and sendRequestToNetworks clears it.
     */
    protected var sendingFreshRequest = false
    /**
     * Read only by calculateRequestFloor: while false, the floor uses the session-start multiplier
     * instead of the after-load one.
     */
    var sessionAdLoadOtherSources = false
    protected var isSessionFirstRequest = true
    /**
     * checkAndSendPostBidRequest does nothing, and so also does not start the timer loop, until
     * this is set by initialize or networkInitSuccess.
     */
    protected var networkInitCompleted = false
    protected var isAdShowCompleted = true

    /**
     * The current winning ad. An empty loadedNetwork means no ad is ready; the hide and
     * display-failure callbacks reset both fields.
     */
    var loadedRevenue = 0.0
    var loadedNetwork: String = ""
    /**
     * Advanced once per request round; onAppPaused saves it under PB_RID_<adType>, and initialize
     * restores it.
     */
    var requestId = 1

    /**
     * Lets only one checkReloadRequired decision run at a time; the other paths into
     * checkAndSendPostBidRequest do not take it.
     */
    private val reloadCheckLock = Mutex()
    /**
     * A JSON round-trip copy of the winning ad unit, so later changes to the unit held by
     * decisionMaker do not alter it.
     */
    private var loadedAdUnitDetails: AdUnit? = null
    private var checkTimerJob: Job? = null
    private var initialRequestWaitJob: Job? = null
    /**
     * Average revenue per impression from history; it stays 1.0 until updateHistoricAverageRevenue
     * finds a non-zero impression count.
     */
    private var userAverageRevenue = 1.0
    /**
     * Millisecond timestamps; a value of 0 means "not yet" and shows up as an empty string in the
     * tracking values.
     */
    private var adDisplayTime = 0L
    private var lastRequestSentTime = 0L
    private var lastFreshRequestTime = 0L
    private var lastRetryRequestTime = 0L
    private var lastLoadTime = 0L
    private var currRequestLoadTime = 0L
    private var maxRevenueLoadTime = 0L

    /**
     * requestTrackG holds the floor rule as "reason@multiplierType@fm1|fm2@multiplier@floorCpm".
     * requestTrackO holds "totalLoaded@showRank@reqRank".
     */
    protected var requestTrackG: String = ""
    protected var requestTrackO: String = ""
    protected var requestReason: String = ""
    /**
     * Keyed by network key; initializeNetworks fills it with "bd" and/or "im".
     */
    protected var networkObj: MutableMap<String, PbNetworkModel> = mutableMapOf()

    /**
     * Counts onSdkInitialized calls of any network, including repeats, and is compared against the
     * size of eligibleNetworks.
     */
    private var networkInitSuccessCount = 0


    protected abstract fun getRuntimeString(): String?

    abstract fun showRequest() : Boolean

    /**
     * Central request decision, reached from init, the timer, resume and reload checks. The timer
     * is rescheduled at the end, even after a caught exception, but not after the two early
     * returns, so the periodic loop starts only once init has completed.
     */
    internal fun checkAndSendPostBidRequest() {
        if (!isUserEligible) {
            return
        }
        if (!networkInitCompleted) {
            return
        }
        try {
            if (isAdShowCompleted && !isAppPaused) {
                if (loadedNetwork.isEmpty()) {
                    sendRequestToNetworks()
                } else {
                    // A reload is considered only when another loaded source pays more than the
                    // current post-bid ad.
                    val maxLoadedRevenue = decisionMaker.getMaxLoadedRevenueForGamePlacement(mediationAdType)
                    if (loadedRevenue < maxLoadedRevenue) {
                        updateHistoricAverageRevenue()
                        // Both limits must hold. For example, loaded 0.002, average 0.003, max
                        // 0.005, multipliers 1.0 and 0.8: 0.002 < 0.003 and 0.002 < 0.004, so a
                        // new request is sent.
                        if (loadedRevenue < userAverageRevenue * runtimes!!.reloadCpmMultiplier1 &&
                                loadedRevenue < maxLoadedRevenue * runtimes!!.reloadCpmMultiplier2) {
                            sendRequestToNetworks()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
        scheduleCheckTimer()
    }

    /**
     * Returns true only if every gate passes; any exception counts as ineligible.
     */
    private fun checkEligibility(): Boolean {
        try {
            println("mediation log: adsSdk: postBid: $mediationAdType: Starting Eligibility checks")
            // A userMinDiff of -1 disables post-bid, and so does a value greater than the user's
            // calendar day count.
            if (runtimes!!.userMinDiff == -1 ||
                runtimes!!.userMinDiff > AdmonMediation.instance.admonConfig.calenderDayForUser) {
                return false
            }

            if (runtimes!!.countries.isEmpty()) {
                return false
            }

            // A single "-1" entry allows every country; otherwise the lowercased user country must
            // appear in the list.
            if (!(runtimes!!.countries.size == 1 && runtimes!!.countries[0] == "-1")) {
                val userCountry = AdmonMediation.instance.admonConfig.userCountry
                if (!runtimes!!.countries.contains(userCountry.lowercase())) {
                    return false
                }
            }

            // Requires at least 5 impressions of this ad type within the historicImps window.
            if (historicClient.getImpsRevenueSumForAdType(mediationAdType, runtimes!!.historicImps).first < 5) {
                println("mediation log: adsSdk: postBid: $mediationAdType: min imps count not satisfied, returning..")
                return false
            }

            println("mediation log: adsSdk: postBid: $mediationAdType: all checks complete, user eligible..")
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return false
        }

        return true
    }

    /**
     * Only the keys "bd" and "im" create network objects; other names are skipped, and a repeated
     * name replaces the same map entry.
     */
    private fun initializeNetworks() {
        if (!isUserEligible) { return }
        val callbacks = NetworkCallbacks()

        for (network in runtimes!!.eligibleNetworks!!) {
            if (network == "bd"){
                val bdNetwork = PbNetworkModel.create(callbacks, "bd")
                networkObj["bd"] = bdNetwork
            } else if (network == "im") {
                val bdNetwork = PbNetworkModel.create(callbacks, "im")
                networkObj["im"] = bdNetwork
            }
        }
    }

    private fun updateHistoricAverageRevenue() {
        val adTypeHistoric = historicClient.getImpsRevenueSumForAdType(mediationAdType, runtimes!!.historicImps)
        // With no impressions the previous average is kept, which avoids a division by zero. For
        // example, 5 impressions summing 0.01 give 0.002.
        if (adTypeHistoric.first == 0) { return }
        userAverageRevenue = adTypeHistoric.second / adTypeHistoric.first.toDouble()
    }

    /**
     * Receives every network event for this ad type and updates the shared winner state and
     * counters of the outer model.
     */
    inner class NetworkCallbacks : CallbackInterface {

        override fun onSdkInitialized(network: String) {
            networkInitSuccess(network)
        }

        override fun onAdLoaded(adUnitId: String, revenue: Double, networkKey: String, networkPlacement: String, creativeId: String?) {
            liveRequestCount--
            currRequestLoadTime = MediationUtil.getCurrentTimestampMs()
            val adUnitDetails = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            // Ties replace the current winner. The previous winner, if any, gets a loss notice
            // naming the new network; on the first load loadedNetwork is empty, so
            // sendLossNotifAndDestroy returns early.
            if (revenue >= loadedRevenue) {
                sendLossNotifAndDestroy(loadedNetwork, networkKey, revenue, loadedAdUnitDetails)
                loadedNetwork = networkKey
                loadedRevenue = revenue
                maxRevenueLoadTime = MediationUtil.getCurrentTimestampMs()
                decisionMaker.updateAdInfo(adUnitId, MediationUtil.getNetworkNameForKey(networkKey), networkPlacement, creativeId, creativeId, null)
                postBidAdsCallback.onAdLoaded(adUnitId, revenue, networkKey, networkPlacement, creativeId)
                if (adUnitDetails != null) {
                    try {
                        //Creating a deep copy of adUnitDetails
                        loadedAdUnitDetails = Json.decodeFromString(AdUnit.serializer(), Json.encodeToString(AdUnit.serializer(), adUnitDetails))
                    } catch (e: Exception) {
                        AdmonMediation.instance.admonConfig.logException(e)
                    }
                }
            } else {
                // The loser's ad unit is copied and marked with its own network and CPM (revenue ×
                // 1000) before destroy tracking, leaving decisionMaker's unit untouched.
                val tempAdUnitDetails: AdUnit? = adUnitDetails?.let { Json.decodeFromString(AdUnit.serializer(), Json.encodeToString(AdUnit.serializer().nullable, it)) }
                tempAdUnitDetails?.networkServed = MediationUtil.getNetworkNameForKey(networkKey)
                tempAdUnitDetails?.cpm = revenue * 1000
                sendLossNotifAndDestroy(networkKey, loadedNetwork, loadedRevenue, tempAdUnitDetails)
            }

            // At the end of the round, if the winner came from a different ad unit request than
            // the last reporter, the winner's copy is registered again under the post-bid name.
            // Type 1 casts it to AdUnitIt; any other type casts it to AdUnitRv.
            if (liveRequestCount == 0) {
                try {
                    if (loadedAdUnitDetails != null && adUnitDetails != null) {
                        if (loadedAdUnitDetails!!.adUnitRequestId != adUnitDetails.adUnitRequestId) {
                            if (mediationAdType == 1) {
                                decisionMaker.interstitialAdModel.updateNameToAdUnitMap("INTERSTITIAL_PB", loadedAdUnitDetails as AdUnitIt)
                            } else {
                                decisionMaker.rewardedAdModel.updateNameToAdUnitMap("REWARDED_PB", loadedAdUnitDetails as AdUnitRv)
                            }
                        }
                    }
                } catch (e: Exception) {
                    AdmonMediation.instance.admonConfig.logException(e)
                }
                adUnitDetails?.loaded = true
                if (adUnitId == "pb_it_adUnit") {
                    historicClient.onAdLoaded("INTERSTITIAL_PB")
                } else if (adUnitId == "pb_rv_adUnit") {
                    historicClient.onAdLoaded("REWARDED_PB")
                }
            }
            sendNetworkLoadedTracking(networkKey, revenue)
            // Any load marks the next request as fresh rather than a retry.
            sendingFreshRequest = true
        }

        override fun onAdDisplayed(adUnitId: String, revenue: Double, network: String, networkPlacement: String, requestId: Int) {
            // Start time used by the hide and reward callbacks to report how many seconds the ad
            // was shown.
            adDisplayTime = MediationUtil.getCurrentTimestampMs()
            val trackingValues = getCommonTrackingValues()
            trackingValues["requestId"] = requestId.toString()
            trackingValues["network"] = loadedNetwork
            trackingValues["current_used_cpm"] = MediationUtil.toNonScientificString((revenue * 1000))
            trackingValues["networkPlacementID"] = networkPlacement
            PostBidAds.sendPostBidTracking("view", mediationAdType, trackingValues)
            postBidAdsCallback.onAdDisplayed(adUnitId, revenue, network, networkPlacement, requestId)
        }

        /**
         * Sends two events with the same values: "view_request" under the given adType and
         * "view_caching_cpm" under this model's type.
         */
        fun sendViewRequestTracking(requestId: Int, adType: Int, networkPlacement: String) {
            val trackingValues = getCommonTrackingValues()
            trackingValues["requestId"] = requestId.toString()
            trackingValues["networkPlacementID"] = networkPlacement
            trackingValues["current_used_cpm"] = MediationUtil.toNonScientificString((loadedRevenue * 1000))
            PostBidAds.sendPostBidTracking("view_request", adType, trackingValues)
            PostBidAds.sendPostBidTracking("view_caching_cpm", mediationAdType, trackingValues)
        }

        override fun onAdDisplayFailed(adUnitId: String, networkPlacement: String, requestId: Int) {
            val trackingValues = getCommonTrackingValues()
            trackingValues["requestId"] = requestId.toString()
            trackingValues["network"] = loadedNetwork
            trackingValues["current_used_cpm"] = MediationUtil.toNonScientificString((loadedRevenue * 1000))
            trackingValues["networkPlacementID"] = networkPlacement
            PostBidAds.sendPostBidTracking("view_fail", mediationAdType, trackingValues)
            postBidAdsCallback.onAdDisplayFailed(adUnitId, networkPlacement, requestId)
            // Drops the winner so that isAdAvailable turns false and a reload can be checked at
            // once.
            loadedNetwork = ""
            loadedRevenue = 0.0
            loadedAdUnitDetails = null
            isAdShowCompleted = true
            sendingFreshRequest = true
            checkReloadRequired()
            // failure in ad display
        }

        /**
         * When the last outstanding load fails, the outcome depends on whether an earlier winner
         * exists. Without one, the failure is forwarded and recorded. With one, the historic
         * client is told the post-bid unit loaded, and the winner's unit is registered again if it
         * came from another request.
         */
        override fun onAdLoadFailed(adUnitId: String, networkKey: String, errorMessage: String) {
            liveRequestCount--
            sendNetworkLoadFailTracking(networkKey, errorMessage)
            if (liveRequestCount == 0) {
                if (loadedNetwork.isEmpty()) {
                    postBidAdsCallback.onAdLoadFailed(adUnitId, networkKey, errorMessage)
                    if (adUnitId == "pb_it_adUnit") {
                        historicClient.onAdLoadFailed("INTERSTITIAL_PB")
                    } else if (adUnitId == "pb_rv_adUnit") {
                        historicClient.onAdLoadFailed("REWARDED_PB")
                    }
                } else {
                    try {
                        val currentAdUnitDetails = decisionMaker.getAdUnitForAdUnitId(adUnitId)
                        if (currentAdUnitDetails != null) {
                            if (loadedAdUnitDetails != null) {
                                if (loadedAdUnitDetails!!.adUnitRequestId != currentAdUnitDetails.adUnitRequestId) {
                                    AdmonMediation.instance.featureController.unifiedTracking.loadFail(currentAdUnitDetails, errorMessage)
                                    if (mediationAdType == 1) {
                                        decisionMaker.interstitialAdModel.updateNameToAdUnitMap(
                                            "INTERSTITIAL_PB",
                                            loadedAdUnitDetails as AdUnitIt
                                        )
                                    } else {
                                        decisionMaker.rewardedAdModel.updateNameToAdUnitMap(
                                            "REWARDED_PB",
                                            loadedAdUnitDetails as AdUnitRv
                                        )
                                    }
                                }
                            }
                            currentAdUnitDetails.loaded = true
                        }
                    } catch (e: Exception) {
                        AdmonMediation.instance.admonConfig.logException(e)
                    }
                    if (adUnitId == "pb_it_adUnit") {
                        historicClient.onAdLoaded("INTERSTITIAL_PB")
                    } else if (adUnitId == "pb_rv_adUnit") {
                        historicClient.onAdLoaded("REWARDED_PB")
                    }
                }
            }
        }

        override fun onAdClicked(adUnitId: String, networkPlacement: String, requestId: Int) {
            val trackingValues = getCommonTrackingValues()
            trackingValues["requestId"] = requestId.toString()
            trackingValues["networkPlacementID"] = networkPlacement
            trackingValues["network"] = loadedNetwork
            PostBidAds.sendPostBidTracking("click", mediationAdType, trackingValues)
            postBidAdsCallback.onAdClicked(adUnitId, networkPlacement, requestId)

        }

        override fun onAdHidden(adUnitId: String, networkPlacement: String, requestId: Int) {
            val trackingValues = getCommonTrackingValues()
            trackingValues["requestId"] = requestId.toString()
            trackingValues["network"] = loadedNetwork
            trackingValues["networkPlacementID"] = networkPlacement
            PostBidAds.sendPostBidTracking("close", mediationAdType, trackingValues)
            val adUnit = decisionMaker.getAdUnitForAdUnitId(adUnitId)
            // A reward grant is tracked on close only for interstitials shown as rewarded. The
            // duration is whole seconds: a 30500 ms display gives 30.
            if (adUnit != null && adUnit.isInterstitialShownAsRewardedVideo) {
                trackingValues["adDisplayTime"] = if (adDisplayTime == 0L) "" else ((MediationUtil.getCurrentTimestampMs() - adDisplayTime)/1000).toInt().toString()
                PostBidAds.sendPostBidTracking("grant", mediationAdType, trackingValues)
                AdmonMediation.instance.featureController.unifiedTracking.grantTracking(adUnit)
            }
            postBidAdsCallback.onAdHidden(adUnitId, networkPlacement, requestId)
            // Clears the winner and the display time, then checks whether a new request is due.
            loadedNetwork = ""
            loadedRevenue = 0.0
            loadedAdUnitDetails = null
            isAdShowCompleted = true
            sendingFreshRequest = true
            adDisplayTime = 0L
            checkReloadRequired()
        }

        override fun onUserRewarded(adUnitId: String, networkPlacement: String, requestId: Int) {
            val trackingValues = getCommonTrackingValues()
            trackingValues["requestId"] = requestId.toString()
            trackingValues["network"] = loadedNetwork
            trackingValues["networkPlacementID"] = networkPlacement
            trackingValues["adDisplayTime"] = if (adDisplayTime == 0L) "" else ((MediationUtil.getCurrentTimestampMs() - adDisplayTime)/1000).toInt().toString()
            PostBidAds.sendPostBidTracking("grant", mediationAdType, trackingValues)
            postBidAdsCallback.onUserRewarded(adUnitId, networkPlacement, requestId)
        }


    }

    /**
     * Blocks the calling thread while it holds the mutex. It skips the check while loads are
     * outstanding or while less than requestInterval seconds have passed since the last send. For
     * example, with an interval of 30 and a gap of 12000 ms, no request is sent.
     */
    fun checkReloadRequired() {
        if (!isUserEligible) { return }
        runBlocking {
            reloadCheckLock.lock()
            try {
                if (liveRequestCount > 0) {
                    return@runBlocking
                }
                val lastRequestTimeGap = MediationUtil.getCurrentTimestampMs() - lastRequestSentTime
                if (lastRequestTimeGap >= (runtimes!!.requestInterval * 1000)) {
                    checkAndSendPostBidRequest()
                }
            } finally {
                reloadCheckLock.unlock()
            }
        }
    }

    /**
     * Durations are whole seconds since each event, and unset timestamps become empty strings.
     * freshRequestTime is always computed, so before any request it counts from 0. average_cpm is
     * the average × 1000, so 0.002 gives 2.
     */
    fun getCommonTrackingValues(): MutableMap<String, String> {
        val s = ""
        val currentTime: Long = MediationUtil.getCurrentTimestampMs()
        val retryRequestTime: String = if (lastRetryRequestTime == 0L) s else {
            ((currentTime - lastRetryRequestTime)/1000).toInt().toString()
        }
        val sessionCount = "${historicClient.getUserCurrDaySessionCount()}"
        return mutableMapOf(
                "sessionCount" to sessionCount,
                "freshRequestTime" to "${((currentTime - lastRequestSentTime) / 1000).toInt()}",
                "retryRequestTime" to retryRequestTime,
                "lastLoadTime" to if (lastLoadTime == 0L) s else ((currentTime - lastLoadTime) / 1000).toInt().toString(),
                "average_cpm" to MediationUtil.toNonScientificString((userAverageRevenue * 1000)),
                "toBeShownLoadTime" to if (maxRevenueLoadTime == 0L) s else ((currentTime - maxRevenueLoadTime) / 1000).toInt().toString()
        )

    }

    /**
     * The order matters: the runtimes must load, then eligibility must pass, and only then does
     * the delayed network setup start on a background scope.
     */
    fun initialize() {
        try {
            val runtimeString = getRuntimeString()
            if (runtimeString.isNullOrEmpty()) { return }
            println("mediation log: adsSdk: postBid: $mediationAdType: RuntimeString: $runtimeString")
            runtimes = PostBidRuntimes()
            if (!runtimes!!.loadRuntimes(runtimeString, historicClient.getUserPayerStatus(), mediationAdType)) {
                println("mediation log: adsSdk: postBid: $mediationAdType: load runtime failure, returning..")
                return
            }
            if (!checkEligibility()) {
                println("mediation log: adsSdk: postBid: $mediationAdType: eligibility checking failure, returning..")
                return
            }
            isUserEligible = true
            println("mediation log: adsSdk: postBid: $mediationAdType: user is eligible.")
            CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
                delay(runtimes!!.initDelay * 1000L)
                // requestId continues from the saved value, except on the user's first session of
                // the day, when it restarts at 1.
                val prevRid = DataBaseHelper.getFromSettings("PB_RID_$mediationAdType")
                if (prevRid != null) {
                    requestId = prevRid.toInt()
                }
                if (historicClient.getUserCurrDaySessionCount() == 1) {
                    requestId = 1
                }
                initializeNetworks()
                networkInitCompleted = true
                println("mediation log: adsSdk: postBid: $mediationAdType: Network Initialization complete.")
                // send the initial request after a wait if network init callbacks have not sent it yet
                initialRequestWaitJob = this.launch {
                    delay(5 * 1000)
                    if (isSessionFirstRequest) {
                        sendingFreshRequest = true
                        checkAndSendPostBidRequest()
                        println("mediation log: adsSdk: postBid: $mediationAdType: Initial request sending to network complete.")
                    }
                }
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun isAdAvailable(): Boolean {
        return loadedNetwork.isNotEmpty()
    }

    /**
     * Once the count reaches the eligible network count while the first request is still pending,
     * that request is sent immediately.
     */
    fun networkInitSuccess(network: String) {
        if (!isUserEligible) {
            return
        }
        networkInitSuccessCount++
        if (networkInitSuccessCount >= runtimes!!.eligibleNetworks!!.size && isSessionFirstRequest) {
            networkInitCompleted = true
            initialRequestWaitJob?.cancel()
            sendingFreshRequest = true
            checkAndSendPostBidRequest()
            println("mediation log: adsSdk: postBid: $mediationAdType: Initial request sending to network complete.")

        }
    }

    fun onAppPaused() {
        isAppPaused = true
        // Saves requestId so the next session continues the numbering.
        DataBaseHelper.saveToSettings("PB_RID_$mediationAdType", "$requestId")
    }

    fun onAppResume() {
        // Acts only after a pause was recorded, so a resume without a pause sends nothing.
        if (isAppPaused) {
            isAppPaused = false
            checkAndSendPostBidRequest()
        }
    }

    /**
     * A blank network does nothing. A key missing from networkObj skips the network notice but
     * still records destroy tracking when a unit is given.
     */
    fun sendLossNotifAndDestroy(network: String?, winnerNetwork: String, revenue: Double, destroyAdUnit: AdUnit?) {
        if (!isUserEligible) { return }
        try {
            if (network.isNullOrBlank()) { return }
            val commonVals = getCommonTrackingValues()
            val networkObject = networkObj[network]
            networkObject?.sendLossNotifAndDestroy(mediationAdType, winnerNetwork, revenue, commonVals)
            if (destroyAdUnit != null) {
                AdmonMediation.instance.featureController.unifiedTracking.destroyTracking(destroyAdUnit, "postBid", "LOST_FROM_POSTBID_$winnerNetwork", mediationAdType)
            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    fun sendNetworkLoadFailTracking(networkKey: String, errorMessage: String) {
        val trackingValues = getCommonTrackingValues()
        trackingValues["requestId"] = requestId.toString()
        trackingValues["network"] = networkKey
        trackingValues["error"] = errorMessage
        PostBidAds.sendPostBidTracking("load_fail", mediationAdType, trackingValues)
    }

    fun sendNetworkLoadedTracking(networkKey: String, revenue: Double) {
        val trackingValues = getCommonTrackingValues()
        trackingValues["requestId"] = requestId.toString()
        trackingValues["network"] = networkKey
        trackingValues["current_used_cpm"] = MediationUtil.toNonScientificString((revenue*1000))
        PostBidAds.sendPostBidTracking("load", mediationAdType, trackingValues)
    }

    /**
     * The base implementation only prepares state and tracking data. It issues no network load
     * itself, and terminateAllLiveRequests leaves liveRequestCount at 0.
     */
    protected open fun sendRequestToNetworks() {
        terminateAllLiveRequests()
        if (currRequestLoadTime != 0L) {
            lastLoadTime = currRequestLoadTime
            currRequestLoadTime = 0L
        }
        // The reason is "initial_request" for the first send of the session, then
        // "view_or_not_highest" if fresh, otherwise "retry_request".
        requestReason = if (isSessionFirstRequest) "initial_request" else {
            if (sendingFreshRequest) "view_or_not_highest" else "retry_request"
        }

        requestId++
        lastRequestSentTime = MediationUtil.getCurrentTimestampMs()
        if (sendingFreshRequest) {
            lastFreshRequestTime = MediationUtil.getCurrentTimestampMs()
        } else {
            lastRetryRequestTime = MediationUtil.getCurrentTimestampMs()
        }

        val showUnitName: String
        val reqUnitName: String
        // The show unit belongs to this ad type; the other type's name is used only for the rank
        // in requestTrackO.
        if (mediationAdType == 1) {
            showUnitName = "INTERSTITIAL_PB"
            reqUnitName = "REWARDED_PB"
        } else {
            showUnitName = "REWARDED_PB"
            reqUnitName = "INTERSTITIAL_PB"
        }

        val showUnitNameDetail = decisionMaker.getAdUnitForAdUnitName(showUnitName)
        if (showUnitNameDetail != null) {
            // With no winner, a fresh or first request restarts the unit's retry data, and
            // anything else counts as a retry. With a winner from this same unit request, the
            // request is a forced retry with reset data.
            if (loadedNetwork.isEmpty()) {
                if ((sendingFreshRequest || isSessionFirstRequest)) {
                    showUnitNameDetail.setAdRequestTime()
                    showUnitNameDetail.resetRetryAttempt()
                    showUnitNameDetail.updateDataBeforeRequest(requestReason)
                } else {
                    showUnitNameDetail.incRetryAttempt()
                    showUnitNameDetail.updateDataBeforeRequest("retry_request")
                }
            } else if (loadedAdUnitDetails != null) {
                if (loadedAdUnitDetails!!.adUnitRequestId == showUnitNameDetail.adUnitRequestId) {
                    showUnitNameDetail.setAdRequestTime()
                    showUnitNameDetail.resetRetryAttempt()
                    showUnitNameDetail.updateDataBeforeRequest("force_retry_request")
                } else {
                    showUnitNameDetail.incRetryAttempt()
                    showUnitNameDetail.updateDataBeforeRequest("retry_request")
                }
            }
            // Writes the previous floor; calculateRequestFloor then sets cpmFloor again on the
            // unit it looks up by the same name.
            showUnitNameDetail.cpmFloor = (requestFloor * 1000).toString()
        }
        sendingFreshRequest = false

        calculateRequestFloor(showUnitName)
        decisionMaker.sendDataBeforeAdLoad()
        requestTrackO = decisionMaker.getTotalLoadedAdUnits(mediationAdType).toString() +
                "@${decisionMaker.getAdUnitRankForPlacement(mediationAdType, showUnitName)}" +
                "@${decisionMaker.getAdUnitRankForPlacement(mediationAdType, reqUnitName)}"
        // Cleared last, so calculateRequestFloor above still sees the first request and applies
        // the session-start multiplier.
        isSessionFirstRequest = false
    }

    /**
     * Terminates each network with an active request for this type, tagging it with the current
     * requestId, then treats the round as empty.
     */
    protected fun terminateAllLiveRequests() {
        if (!isUserEligible) { return }
        for (network in networkObj.keys) {
            if (networkObj[network]!!.isRequestActive(mediationAdType)) {
                networkObj[network]!!.terminateRequest(mediationAdType, requestId)
            }
        }
        liveRequestCount = 0
    }

    /**
     * Sets requestFloor and records the rule that produced it, both in requestTrackG and on the ad
     * unit's floor fields.
     */
    private fun calculateRequestFloor(adUnitName: String) {
        if (!isUserEligible) { return }
        try {
            val networkLoadedTrack = loadedNetwork.isEmpty()
            requestTrackG = if (networkLoadedTrack) {
                "ad_not_loaded"
            } else {
                "ad_not_highest"
            }
            updateHistoricAverageRevenue()
            val adUnit = decisionMaker.getAdUnitForAdUnitName(adUnitName)
            if (!sessionAdLoadOtherSources || isSessionFirstRequest) {
                requestFloor = userAverageRevenue * runtimes!!.sessionStartRequestCpmMultiplier
                requestTrackG += "@session_start_multiplier@fm1@${runtimes!!.sessionStartRequestCpmMultiplier}@${MediationUtil.toNonScientificString((requestFloor * 1000))}"
                adUnit?.floorType = "fm1"
                adUnit?.multiplierType = "session_start_multiplier"
                adUnit?.cpmFloorMultiplier = MediationUtil.toNonScientificString((runtimes!!.sessionStartRequestCpmMultiplier))
            } else {
                val maxLoadedRevenue = decisionMaker.getMaxLoadedRevenueForGamePlacement(mediationAdType)
                println("mediation log: adsSdk: postBid: $mediationAdType" +
                        " maxLoadedRevenue: $maxLoadedRevenue" +
                        " multiplier1:${runtimes!!.requestCpmMultiplier1}" +
                        " userAverage:$userAverageRevenue" +
                        " multiplier2:${runtimes!!.requestCpmMultiplier2}")
                val multipliedValue1 = userAverageRevenue * runtimes!!.requestCpmMultiplier1
                val multipliedValue2 = maxLoadedRevenue * runtimes!!.requestCpmMultiplier2
                // For example, average 0.002 × 1.2 = 0.0024 against max 0.004 × 0.8 = 0.0032 makes
                // fm2 the floor at 0.0032; an exact tie is reported as fm1.
                requestFloor = max(multipliedValue1, multipliedValue2)
                if (requestFloor == multipliedValue1) {
                    requestTrackG += "@after_load_multiplier@fm1@${runtimes!!.requestCpmMultiplier1}@${MediationUtil.toNonScientificString((requestFloor * 1000))}"
                    adUnit?.floorType = "fm1"
                    adUnit?.cpmFloorMultiplier = MediationUtil.toNonScientificString((runtimes!!.requestCpmMultiplier1))
                } else {
                    requestTrackG += "@after_load_multiplier@fm2@${runtimes!!.requestCpmMultiplier2}@${MediationUtil.toNonScientificString((requestFloor * 1000))}"
                    adUnit?.floorType = "fm2"
                    adUnit?.cpmFloorMultiplier = MediationUtil.toNonScientificString((runtimes!!.requestCpmMultiplier2))
                }
                adUnit?.multiplierType = "after_load_multiplier"
            }
            adUnit?.cpmFloor = MediationUtil.toNonScientificString((requestFloor * 1000))
            adUnit?.setUserAvgCpmAtRequest(MediationUtil.toNonScientificString((userAverageRevenue*1000)))
            println("mediation log: adsSdk: postBid: $mediationAdType calculated Request floor is $requestFloor")
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

    /**
     * Cancelling first keeps a single pending timer. When it fires, it ends any loads still
     * outstanding and runs the check again, which reschedules the timer, so the check repeats
     * every requestInterval seconds.
     */
    private fun scheduleCheckTimer() {
        if (!isUserEligible) { return }
        try {
            checkTimerJob?.cancel()
            checkTimerJob = CoroutineScope(Dispatchers.Default).launch {
                delay(runtimes!!.requestInterval * 1000L)
                println("mediation log: adsSdk: postBid: $mediationAdType: Request completed, LoadedNetwork: $loadedNetwork, LoadedRevenue: $loadedRevenue")
                if (liveRequestCount > 0) {
                    terminateAllLiveRequests()
                }
                checkAndSendPostBidRequest()

            }
        } catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }
}

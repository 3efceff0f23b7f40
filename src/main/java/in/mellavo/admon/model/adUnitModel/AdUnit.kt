/*
 * Holds the setup and runtime bookkeeping of one mediated ad unit: identifiers and type codes from
 * the constructor, timestamps taken from MediationUtil.currentTimestamp by the set* methods,
 * counters, and CPM floor and ceiling strings. The elapsed-time getters subtract a stored stamp
 * from the current time. updateDataBeforeRequest is meant to run before each load: it bumps
 * counters, reports to the historic client reached through
 * AdmonMediation.instance.featureController, and then either refreshes the request IDs or stamps
 * the retry time. The type predicates compare combinations of psAdType, mediationAdType and
 * currentlyUsedAs, and getJSONObject turns a subset of fields into a JSON string.
 */
package `in`.mellavo.admon.model.adUnitModel

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

@Serializable
open class AdUnit {
    /**
     * With the no-arg constructor these keep their -1 or empty defaults; the eight-argument
     * constructor assigns them.
     */
    var sequence: Int = -1
        private set
    var name: String = ""
        private set
    var mediationAdType: Int = -1
        private set
    var psAdType: Int = -1
        private set
    var adUnitId: String = ""
    var trackP: String = ""
        private set
    var mediationSource: Int = 1
        private set
    /**
     * Stays -1 while the unit is not assigned a use; resetCurrentlyUsedAs puts it back to -1
     * except for mediationAdType 2.
     */
    var currentlyUsedAs: Int = -1
    var trackC = ""
    var trackG: String = ""
        private set

    /**
     * Every timestamp is 0 until its setter runs, and the timeFrom* getters treat 0 as never set.
     */
    var adRequestTime: Long = 0
        private set
    var adLoadTime: Long = 0
        private set
    var lastLoadTime: Long = 0
        private set
    var lastViewTime: Long = 0
        private set
    var lastViewRequestTime: Long = 0
        private set
    var lastClickTime: Long = 0
        private set
    var lastCloseTime: Long = 0
        private set
    var lastRevenueReceivedTime: Long = 0
        private set
    private var lastRetryTime: Long = 0
        private set
    var lastHideRequestTime: Long = 0
        private set

    var adTypeRequestId: Int = 0
        private set

    var adUnitRequestId: Int = 0
        private set

    /**
     * Copy of retryAttempt taken in updateDataBeforeRequest, so it keeps the retry count of the
     * latest request even after retryAttempt changes.
     */
    var retryCountAtRequest: Int = 0
        private set

    var requestCount: Int = 0
        private set

    var viewCount: Int = 0
        private set

    var retryAttempt: Int = 0
        private set

    var destroyCount: Int = 0
        private set

    var loadInProgress: Boolean = false

    private var isLoaded: Boolean = false

    /**
     * Scaled down by 1000 in getJSONObject, so a cpm of 2500.0 is written as 2.5.
     */
    var cpm: Double = 0.toDouble()
        set
    var cpmCeil: String = "0.0"
        set
    var cpmFloor: String = "0.0"
        set
    var cpmFloorMultiplier: String = "0.0"
        set
    var cpmCeilMultiplier: String = "0.0"
        set
    private var userAvgCpm: String = "0.0"
    var networkServed: String = ""
        set
    var creativeId: String = ""
    var adReviewCreativeId: String = ""
    var waterFallName: String = ""
        set
    var networkPlacement: String = ""
        set
    /**
     * The field initializer bypasses the custom setter, so the default value parses nothing; only
     * later assignments fill the five bid fields.
     */
    var dynamicBidTrackingDataForIT = "@@@@"
        set(value) {
            field = value

            // Expected format: userAvgCpm@floorType@floorMultiplier@ceilType@ceilMultiplier
            val dynamicBids = field.split("@")
            if (dynamicBids.size == 5) {
                setUserAvgCpmAtRequest(dynamicBids[0])
                floorType = dynamicBids[1]
                cpmFloorMultiplier = dynamicBids[2]
                ceilType = dynamicBids[3]
                cpmCeilMultiplier = dynamicBids[4]
            }
        }

    var requestAdLoadBucket = "-1"
    var multiplierType = "other_multiplier"
    var floorType = "no_floor"
    var ceilType = "no_ceil"

    constructor()

    constructor(
        sequence: Int,
        name: String,
        mediationAdType: Int,
        adUnitId: String,
        trackP: String,
        trackG: String,
        psAdType: Int,
        mediationSource: Int
    ) {
        this.sequence = sequence
        this.name = name
        this.mediationAdType = mediationAdType
        this.adUnitId = adUnitId
        this.trackP = trackP
        this.trackG = trackG
        this.psAdType = psAdType
        this.mediationSource = mediationSource
        this.currentlyUsedAs = -1
    }

    /**
     * Unlike the timeFrom* getters this has no zero check, so before setAdRequestTime it returns
     * the whole current timestamp.
     */
    val adTimeToLoad: Long
        get() = MediationUtil.currentTimestamp - this.adRequestTime

    val adTimeToShow: Long
        get() = MediationUtil.currentTimestamp - this.adLoadTime

    fun getJSONObject(): String =
        buildJsonObject {
            put("sequence", JsonPrimitive(sequence))
            put("name", JsonPrimitive(name))
            put("mediationAdType", JsonPrimitive(mediationAdType))
            put("adUnitId", JsonPrimitive(adUnitId))
            put("trackP", JsonPrimitive(trackP))
            put("trackG", JsonPrimitive(trackG))
            put("psAdType", JsonPrimitive(psAdType))
            // A zero cpm is written as the integer 0 rather than 0.0.
            put("cpm", JsonPrimitive(if (cpm == 0.0) 0 else cpm / 1000))
            put("loaded", JsonPrimitive(loaded))
            put("cpmCeil", JsonPrimitive(cpmCeil))
            put("cpmFloor", JsonPrimitive(cpmFloor))
            put("loadInProgress", JsonPrimitive(loadInProgress))
        }.toString()

    var loaded: Boolean
        get() = isLoaded
        set(status) {
            isLoaded = status
        }

    fun getuserAvgCpmAtRequest(): String {
        return userAvgCpm
    }

    fun setUserAvgCpmAtRequest(average: String) {
        userAvgCpm = average
    }

    fun getTimeFromLastHideRequest(): Long {
        // Returns 0 when no hide request was recorded, so callers cannot tell "never" from "just
        // now".
        return if (lastHideRequestTime == 0L) 0 else MediationUtil.currentTimestamp - lastHideRequestTime
    }

    val timeFromLastLoad: Long
        get() = if (lastLoadTime == 0L) 0 else MediationUtil.currentTimestamp - lastLoadTime

    val timeFromLastRequest: Long
        get() = if (adRequestTime == 0.toLong()) 0 else MediationUtil.currentTimestamp - adRequestTime

    val timeFromLastRetry: Long
        get() = if (lastRetryTime == 0.toLong()) 0 else MediationUtil.currentTimestamp - lastRetryTime

    val timeFromLastView: Long
        get() = if (lastViewTime == 0.toLong()) 0 else MediationUtil.currentTimestamp - lastViewTime

    val timeFromLastViewRequest: Long
        get() = if (lastViewRequestTime == 0.toLong()) 0 else MediationUtil.currentTimestamp - lastViewRequestTime

    fun incDestroyCount() {
        destroyCount += 1
    }

    fun incRetryAttempt() {
        retryAttempt += 1
    }

    fun incViewCount() {
        viewCount += 1
    }

    /**
     * The predicates below need exact psAdType and mediationAdType pairs; the "shown as" variants
     * also check currentlyUsedAs, so they are false while it is -1.
     */
    val isInterstitialAdUnit: Boolean
        get() = mediationAdType == 1 && psAdType == 1

    fun isInterstitialShownAsAppOpen(): Boolean {
        return psAdType == 1 && mediationAdType == 1 && currentlyUsedAs == 4
    }

    fun isInterstitialShownAsMidPuzzleAd(): Boolean {
        return psAdType == 1 && mediationAdType == 1 && currentlyUsedAs == 5
    }

    val isInterstitialShownAsRewardedVideo: Boolean
        get() = psAdType == 1 && mediationAdType == 1 && currentlyUsedAs == 3

    val isRewardedAdUnit: Boolean
        get() = mediationAdType == 3 && psAdType == 3

    val isRewardedVideoShownAsInterstitial: Boolean
        get() = psAdType == 3 && mediationAdType == 3 && currentlyUsedAs == 1

    fun isRvBackFillShownAsMidPuzzleAd(): Boolean {
        return psAdType == 3 && mediationAdType == 1 && currentlyUsedAs == 5
    }

    fun isRvBackfillAdUnit(): Boolean {
        return mediationAdType == 1 && psAdType == 3
    }

    fun isRvBackfillShownAsAppOpen(): Boolean {
        return psAdType == 3 && mediationAdType == 1 && currentlyUsedAs == 4
    }

    fun isRvBackfillShownAsInterstitial(): Boolean {
        return psAdType == 3 && mediationAdType == 1 && currentlyUsedAs == 1
    }

    fun isRvBackfillShownAsRewardedVideo(): Boolean {
        return psAdType == 3 && mediationAdType == 1 && currentlyUsedAs == 3
    }

    fun isRvShownAsMidPuzzleAd(): Boolean {
        return psAdType == 3 && mediationAdType == 3 && currentlyUsedAs == 5
    }

    fun isRvShownAsRewarded(): Boolean {
        return psAdType == 3 && mediationAdType == 3 && currentlyUsedAs == 3
    }

    fun resetCurrentlyUsedAs() {
        // Units with mediationAdType 2 keep their assigned use across resets.
        if (mediationAdType != 2) {
            currentlyUsedAs = -1
        }
    }

    /**
     * Clearing lastRetryTime as well makes timeFromLastRetry return 0 until the next retry request
     * stamps it again.
     */
    fun resetRetryAttempt() {
        retryAttempt = 0
        lastRetryTime = 0
    }


    fun setAdLoadTime() {
        adLoadTime = MediationUtil.currentTimestamp
    }

    fun setAdRequestTime() {
        adRequestTime = MediationUtil.currentTimestamp
    }

    fun setLastClickTime() {
        lastClickTime = MediationUtil.currentTimestamp
    }

    fun setLastCloseTime() {
        lastCloseTime = MediationUtil.currentTimestamp
    }

    fun setLastHideRequestTime() {
        lastHideRequestTime = MediationUtil.currentTimestamp
    }

    fun setLastLoadTime() {
        lastLoadTime = MediationUtil.currentTimestamp
    }

    fun setLastRevenueReceivedTime() {
        lastRevenueReceivedTime = MediationUtil.currentTimestamp
    }

    fun setLastViewRequestTime() {
        lastViewRequestTime = MediationUtil.currentTimestamp
    }

    fun setLastViewTime() {
        lastViewTime = MediationUtil.currentTimestamp
    }

    /**
     * Reads the historic day data for this unit's name and for its psAdType; a missing entry gives
     * an ID of 0.
     */
    fun setRequestIDs() {
        val adInfo = AdmonMediation.instance.featureController.historicClient.getAdUnitDayData(name)
        adUnitRequestId = adInfo?.requestCount ?: 0

        val adTypeInfo = AdmonMediation.instance.featureController.historicClient.getAdTypeDayData(psAdType)
        adTypeRequestId = adTypeInfo?.requestCount ?: 0
    }

    /**
     * Order matters: requestCount and the retryAttempt snapshot change first, and onAdRequest runs
     * for every reason, retries included.
     */
    fun updateDataBeforeRequest(requestReason: String) {
        requestCount++
        retryCountAtRequest = retryAttempt

        AdmonMediation.instance.featureController.historicClient.onAdRequest(name)

        if (requestReason != "retry_request") {
            // For any reason other than "retry_request", the historic counts are raised before
            // setRequestIDs reads them back, so the new IDs are read after that update.
            AdmonMediation.instance.featureController.historicClient.incRequestCount(name, psAdType)
            setRequestIDs()
        } else {
            // Retries keep the earlier request IDs and only record when the retry happened.
            lastRetryTime = MediationUtil.currentTimestamp
        }
    }
}

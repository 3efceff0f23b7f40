/*
 * Builds ad-mediation event records (request, load, view, click, close, grant, destroy, pause,
 * init and placement summaries) and reports each one as a seven-field counter through
 * admonConfig.trackCounter. Most public methods return early unless initialize has run and the ad
 * unit is non-null. They then join AdUnit fields, decisionMaker queries and historicClient counts
 * with '@' and '#', and pass the fields through sendUnifiedTracking, which replaces every ':' with
 * '~'. Many fields reuse getLoadedAdUnitArray, whose first entry is read as the top loaded unit
 * for a placement. Exceptions inside the try blocks go to logException and do not reach the
 * caller.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.networks.BidmachineNet
import `in`.mellavo.admon.networks.InmobiNet
import `in`.mellavo.admon.util.MediationUtil

/**
 * Holds no tracking data of its own; every record is rebuilt on each call from the collaborators
 * set in initialize and from the AdUnit passed in.
 */
class UnifiedTracking {
    /**
     * lateinit, so reading it before initialize throws; public methods check isInitialized first
     * to avoid that.
     */
    lateinit var decisionMaker: DecisionMakerInterFace
    lateinit var historicClient: HistoricClient
    /**
     * Only initialize sets this flag, and nothing resets it, so a second initialize call just
     * swaps in new collaborators.
     */
    private var isInitialized = false

    /**
     * Must run before any tracking call except toasterTracking, which reads neither collaborator;
     * calls made earlier are dropped after a log line.
     */
    fun initialize(
        dm: DecisionMakerInterFace,
        historic: HistoricClient,
    ) {
        this.decisionMaker = dm
        this.historicClient = historic
        this.isInitialized = true
    }

    // keeps only "name:cpm" entries whose cpm is non-zero
    private fun getLoadedAdUnitArray(sortedAdUnitArray: Array<String>?): List<String> {
        // Null and empty input both give an empty list, so callers can test isNotEmpty instead of
        // checking for null.
        return if (sortedAdUnitArray.isNullOrEmpty()) {
            arrayListOf()
        } else {
            sortedAdUnitArray.filter {
                val pair = it.split(":")
                pair.size == 2 && pair[1].toDouble() != 0.0
            }
        }
    }

    /**
     * Reports whether each of the two networks is initialized, as "INM:true@BID:false"; after the
     * ':' filter this reaches trackCounter as "INM~true@BID~false".
     */
    private fun buildNetworkStatus(): String {
        val networkStatusKeys = listOf(
            "INM:" to InmobiNet.isInitialized(),
            "BID:" to BidmachineNet.isInitialized()
        )
        return networkStatusKeys.joinToString("@") { (key, value) -> "$key$value" }
    }

    private fun filterInvalidCharacters(columnValue: String): String {
        // Only ':' is changed; the '@' and '#' separators used inside fields pass through. A value
        // such as "A:1.5#B:0.8" is sent as "A~1.5#B~0.8".
        return columnValue.replace(":", "~")
    }

    /**
     * Fields are positional: k is the event family, p the placement or ad-type name, c the event
     * name, and o, f, g, s are the payloads. Each one is filtered before the single trackCounter
     * call, so a ':' inside any of them never reaches the counter.
     */
    private fun sendUnifiedTracking(k: String, p: String, c: String, o: String, f: String, g: String, s: String) {
        val filteredK = filterInvalidCharacters(k)
        val filteredP = filterInvalidCharacters(p)
        val filteredC = filterInvalidCharacters(c)
        val filteredO = filterInvalidCharacters(o)
        val filteredF = filterInvalidCharacters(f)
        val filteredG = filterInvalidCharacters(g)
        val filteredS = filterInvalidCharacters(s)
        AdmonMediation.getInstance().admonConfig.trackCounter(
            filteredK, filteredP, filteredC, filteredO, filteredF, filteredG, filteredS
        )
    }

    /**
     * Builds one "placementName:true/false" entry per placement, in the order of placementArray. A
     * placement counts as enabled when its eligible-names string from decisionMaker is not blank.
     * The debug print asks decisionMaker for that string a second time.
     */
    private fun getPlacementEnabledStatus(audioAdsStatus: Boolean): List<String> {
        val placementEnabledStatusList = ArrayList<String>()
        for (placementName in AdsSdkConstants.placementArray) {
            var status = decisionMaker.getEligibleAdUnitNamesForPlacement(placementName).isNotBlank()
            println("mediation log: adsSdk: audioads: Unified: placementName = $placementName" +
                    "eligibileAdUnitNamesForPlacement = ${decisionMaker.getEligibleAdUnitNamesForPlacement(placementName)}")
            // Placement 6 ignores its eligibility result and takes audioAdsStatus instead.
            if (placementName == 6) {
                status = audioAdsStatus
            }
            placementEnabledStatusList.add((MediationUtil.getNameForGamePlacement(placementName)) +
                    ":" + status)
        }
        return placementEnabledStatusList
    }

    /**
     * Returns one "identifier:unit#unit" entry per ad type. It also fills the caller's map with
     * unit names grouped by mediation source, which buildMediationSourceTrackingInfo reads later.
     */
    private fun getAdTypeUnitsInfo(mSourceWiseAdUnit: MutableMap<Int, MutableList<String>>): MutableList<String> {
        val adTypeUnitsInfo = ArrayList<String>()
        for (adType in AdsSdkConstants.adTypeArray) {
            // eligible adUnits info...
            val eligibleAdUnits =  decisionMaker.getAdUnitsForAdType(adType).replace(":", "#").split("#")
            for (adUnit in eligibleAdUnits) {
                // Names with no AdUnit, or with a null mediationSource, are left out of the map
                // but still appear in this ad type's string.
                val mediationSource = decisionMaker.getAdUnitForAdUnitName(adUnit)?.mediationSource ?: continue
                // getOrPut creates a source's list on first use. A unit eligible for several ad
                // types is appended once per ad type, so a source list can repeat a name.
                mSourceWiseAdUnit.getOrPut(mediationSource) {  arrayListOf() }.add(adUnit)
            }
            // The rebuilt string always uses '#', whichever separator decisionMaker returned.
            adTypeUnitsInfo.add(MediationUtil.getIdentifierForAdType(adType) +
                    ":" + eligibleAdUnits.joinToString("#"))
        }
        return adTypeUnitsInfo
    }

    /**
     * Emits an entry for every source in mediationSourceArray, even one with no units, so the
     * field keeps one slot per source. Example: units [A, B] for the first source and none for the
     * second give "first:A#B@second:@", and the string always ends with '@'.
     */
    private fun buildMediationSourceTrackingInfo(mSourceWiseAdUnit: Map<Int, MutableList<String>>): String {
        val mSourceTrackingInfo = StringBuilder()
        for (mediationNetwork in AdsSdkConstants.mediationSourceArray) {
            mSourceTrackingInfo.append(MediationUtil.getMediationSourceName(mediationNetwork)).append(":")

            // add unit names for this mediation source
            mSourceTrackingInfo.append(mSourceWiseAdUnit[mediationNetwork]?.joinToString("#") ?: "")
                .append("@")
        }
        return mSourceTrackingInfo.toString()
    }

    /**
     * Returns the top loaded "name:cpm" entry and the loaded count for a placement, or ("", 0)
     * when nothing loaded has a non-zero cpm.
     */
    private fun getLoadedAdUnitsForPlacement(gamePlacement: Int): Pair<String, Int> {
        val loadedAdUnitPairArray = getLoadedAdUnitArray(
            decisionMaker.getSortedCpmArray(
                gamePlacement,
                true
            )
        )
        return if (loadedAdUnitPairArray.isNotEmpty())
            Pair(loadedAdUnitPairArray[0], loadedAdUnitPairArray.size)
        else Pair("", 0)
    }

    /**
     * Builds the three payloads of the view_request event: timing and request ids, the loaded list
     * for the unit's placement, and this unit's id with the top loaded entry.
     */
    private fun buildViewRequestTrackingInfo(adUnit: AdUnit, loadedAdUnitPairArray: List<String>): Triple<String, String, String> {
        // Piece 1: adUnit fields
        val piece1 = adUnit.timeFromLastLoad.toString() + "@" + adUnit.timeFromLastView +
                "@" + adUnit.adUnitRequestId + "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                "@" + adUnit.retryCountAtRequest + "@"
        // result is not used
        historicClient.getGameRequestCountForPlacement(adUnit.currentlyUsedAs).toString()

        // Piece 2: Loaded adUnits Info
        val onlyLoadedUnitsString = if (loadedAdUnitPairArray.isEmpty()) {
            "@"
        } else {
            // Two loaded entries give "2@A:1.5#B:0.8". An empty list gives just "@", with no count
            // before it.
            loadedAdUnitPairArray.size.toString() + "@" + loadedAdUnitPairArray.joinToString("#")
        }
        val piece2 = onlyLoadedUnitsString

        // Piece 3: Highest loaded AdUnit
        val piece3 = adUnit.adUnitId + "@" + if (loadedAdUnitPairArray.isNotEmpty()) loadedAdUnitPairArray[0] else ""

        // piece3 is "adUnitId@topEntry", or "adUnitId@" when nothing is loaded.
        return Triple(piece1, piece2, piece3)
    }

    /**
     * Builds the view_caching_cpm payloads. The cpm in piece2 is read again from decisionMaker's
     * AdUnit for each loaded name, not taken from the sorted string, and is passed through
     * toNonScientificString.
     */
    private fun buildViewCachingCpmTrackingInfo(adUnit: AdUnit, loadedAdUnitArray: List<String>): Triple<String, String, String> {
        val piece1 = "${adUnit.adUnitRequestId}@" +
                "${adUnit.adTypeRequestId}@" +
                "${historicClient.userCurrDaySessionCount}@" +
                "${adUnit.retryCountAtRequest}@" +
                "${historicClient.getGameRequestCountForPlacement(adUnit.currentlyUsedAs)}"

        val allCachedAds = mutableListOf<String>()
        loadedAdUnitArray.forEach {
            val singleLoadedInfo = it.split(":")
            // Entries that do not split into exactly name and cpm are skipped.
            if (singleLoadedInfo.size == 2) {
                val cachedAdUnitName = singleLoadedInfo[0]
                // Names that decisionMaker cannot resolve to an AdUnit are left out of piece2, so
                // piece2 can hold fewer entries than loadedAdUnitArray.
                decisionMaker.getAdUnitForAdUnitName(cachedAdUnitName)?.let { cachedAdUnit ->
                    // Construct cached AdUnit info
                    val formattedCachedAdUnitInfo = cachedAdUnit.name + ":" +
                            MediationUtil.toNonScientificString(cachedAdUnit.cpm)
                    allCachedAds.add(formattedCachedAdUnitInfo)
                }
            }
        }
        val piece2 = allCachedAds.joinToString("#")

        // Ends with "name~cpm" written with '~' directly, the same form the ':' filter would
        // produce.
        val piece3 = "${adUnit.adUnitId}@" +
                "${adUnit.networkPlacement}@" +
                "${if (loadedAdUnitArray.isNotEmpty()) loadedAdUnitArray[0] else ""}@" +
                "${adUnit.name}~${MediationUtil.toNonScientificString(adUnit.cpm)}"

        return Triple(piece1, piece2, piece3)
    }

    /**
     * Builds the g field of the view event:
     * "networkServed@cpm@name:minCpm@topName:topCpm@topEntry". The minimum cpm is the shown cpm
     * scaled by decisionMaker's comparison multiplier; cpm 4.0 with multiplier 0.5 gives name:2.0.
     */
    private fun buildViewTrackingG(adUnit: AdUnit, loadedAdUnitArray: List<String>, cpm: Double): String {
        var highestAdUnitWithCpm = ""
        val loadedWithCpm = if (loadedAdUnitArray.isNotEmpty()) loadedAdUnitArray[0] else ""

        if (loadedAdUnitArray.isNotEmpty()) {
            val highestAdUnit = loadedAdUnitArray[0].split(":")[0]
            // The top unit's cpm comes from decisionMaker's AdUnit and is joined with plain
            // toString, not toNonScientificString. The slot stays empty when the name does not
            // resolve.
            decisionMaker.getAdUnitForAdUnitName(highestAdUnit)?.let {
                highestAdUnitWithCpm = highestAdUnit + ":" + it.cpm
            }
        }

        val adUnitMinCpm = cpm * decisionMaker.getCpmComparisonMultiplier(adUnit)
        val formattedAdUnitCpm = adUnit.name + ":" +
                MediationUtil.toNonScientificString(adUnitMinCpm)

        return "${adUnit.networkServed}@" +
                "${MediationUtil.toNonScientificString(cpm)}@" +
                "$formattedAdUnitCpm@" +
                "$highestAdUnitWithCpm@" +
                loadedWithCpm
    }

    /**
     * Maps seven fixed source ids to labels and asks decisionMaker for each one's init status,
     * giving "MAX:status@IS:status@...". The output follows the listed order, not numeric id
     * order.
     */
    private fun buildMediationSourceStatus() = listOf(
        (1 to "MAX"),
        (4 to "IS"),
        (5 to "ADMOB"),
        (3 to "POST"),
        (6 to "PRE"),
        (2 to "ODEEO"),
        (7 to "EVTAVIO")
    ).joinToString("@") {
        val name = it.second
        name + ":" + decisionMaker.getInitStatusOfSource(it.first)
    }

    /**
     * Sends a "pause" event: the reason in f, networkServed in g, and "adUnitId@name" in s.
     */
    fun pauseTracking(adUnit: AdUnit?, pauseReason: String) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: pauseTracking:")
                return
            }

            println("mediation log: adsSdk: unified: pauseTracking: sending..")

            // Piece 1: Request info
            val piece1 = pauseReason

            // Piece 2: adUnit Info
            val piece2 = adUnit.adUnitId + "@" + adUnit.name

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs), "pause",
                AdmonMediation.getInstance().admonConfig.screen, piece1, adUnit.networkServed, piece2
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a "load" event. The placement counters go in o, timing and ids in f,
     * "networkServed@cpm" in g, and the per-placement top entries in s.
     */
    fun loadTracking(adUnit: AdUnit?) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: loadTracking:")
                return
            }

            println("mediation log: adsSdk: unified: loadTracking: sending..")

            // build the load tracking info..
            val (piece1, piece2) = when (adUnit.psAdType) {
                // psAdType 2 uses the banner layout, which ranks the unit only within placement 2;
                // every other type ranks it across all non-banner placements.
                2 -> buildBannerLoadTrackingInfo(adUnit)
                else -> buildFullScreenLoadTrackingInfo(adUnit)
            }

            val adTypeTrackingName = MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)

            // Piece 1: adUnit fields
            val piece2b = adUnit.timeFromLastRequest.toString() + "@" + adUnit.timeFromLastRetry +
                    "@" + adUnit.timeFromLastLoad + "@" + adUnit.adUnitRequestId +
                    "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                    "@" + adUnit.retryCountAtRequest

            // Piece 3: Other info
            val piece3 = adUnit.networkServed + "@" +
                    MediationUtil.toNonScientificString(adUnit.cpm)

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                adTypeTrackingName, "load", piece1, piece2b, piece3, piece2)
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a "load_fail" event with an empty o field; the error text is cut to its first 50
     * characters.
     */
    fun loadFail(adUnit: AdUnit?, error: String) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: loadFail:")
                return
            }

            println("mediation log: adsSdk: unified: loadFail: sending..")

            // Piece 1: adUnit fields
            val piece1 = adUnit.timeFromLastRequest.toString() + "@" + adUnit.timeFromLastRetry +
                    "@" + adUnit.timeFromLastLoad + "@" + adUnit.adUnitRequestId +
                    "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                    "@" + adUnit.retryCountAtRequest

            val adTypeTrackingName = MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)

            // Piece 2: Request info
            val piece2 = error.take(50)

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                adTypeTrackingName, "load_fail", "", piece1, piece2, adUnit.adUnitId
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends two events in order, view_request then view_caching_cpm, both built from the same
     * loaded-list snapshot. If the first send throws, the second is skipped.
     */
    fun viewRequest(adUnit: AdUnit?) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: viewRequest:")
                return
            }

            println("mediation log: adsSdk: unified: viewRequest: sending..")

            // build the view request tracking info..
            val loadedAdUnitArray = getLoadedAdUnitArray(decisionMaker.getSortedCpmArray(adUnit.currentlyUsedAs, true))
            val (piece1, piece2, piece3) = buildViewRequestTrackingInfo(adUnit, loadedAdUnitArray)

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs), "view_request",
                AdmonMediation.getInstance().admonConfig.screen, piece1, piece2, piece3
            )

            // build the caching info..
            val (piece12, piece22, piece32) = buildViewCachingCpmTrackingInfo(adUnit, loadedAdUnitArray)

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs), "view_caching_cpm",
                AdmonMediation.getInstance().admonConfig.screen, piece12, piece22, piece32
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a "view" event. The s field is "adUnitId@networkPlacement@" with the force-close time
     * appended only when it applies.
     */
    fun viewTracking(adUnit: AdUnit?, cpm: Double, forceCloseTime: Long) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: viewTracking:")
                return
            }

            println("mediation log: adsSdk: unified: viewTracking: sending..")
            // Despite its name, this holds the unit id and network placement, not the request id.
            val adUnitRequestId = adUnit.adUnitId + "@" + adUnit.networkPlacement + "@"

            // Piece 1: adUnit fields
            val loadedAdUnitArray = getLoadedAdUnitArray(decisionMaker.getSortedCpmArray(adUnit.currentlyUsedAs, true))
            val piece1 = adUnit.timeFromLastLoad.toString() + "@" + adUnit.timeFromLastView +
                    "@" + adUnit.adUnitRequestId + "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                    "@" + adUnit.retryCountAtRequest + "@" +
                    historicClient.getGameRequestCountForPlacement(adUnit.currentlyUsedAs)

            // Piece 2: Other info
            val piece2 = buildViewTrackingG(adUnit, loadedAdUnitArray, cpm)

            // build the tracking time info...
            val closeTimePiece = if (adUnit.mediationAdType != 2 && forceCloseTime != -1L) {
                // The time is added only when mediationAdType is not 2 and forceCloseTime is not
                // -1. For id "u1", placement "np" and time 3000 the field is "u1@np@3000";
                // otherwise it is "u1@np@".
                forceCloseTime
            } else {
                ""
            }
            val viewTrackingTimes = adUnitRequestId + closeTimePiece

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs), "view",
                AdmonMediation.getInstance().admonConfig.screen, piece1, piece2, viewTrackingTimes
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a "view_fail" event; g holds networkServed and the first 50 characters of the message,
     * and s holds the unit id.
     */
    fun viewFailTracking(adUnit: AdUnit?, errorMessage: String) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: viewFailTracking:")
                return
            }

            println("mediation log: adsSdk: unified: viewFailTracking: sending..")

            // Piece 1: adUnit fields
            val piece1 = adUnit.timeFromLastLoad.toString() + "@" + adUnit.timeFromLastView +
                    "@" + adUnit.adUnitRequestId + "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                    "@" + adUnit.retryCountAtRequest + "@" +
                    historicClient.getGameRequestCountForPlacement(adUnit.currentlyUsedAs)

            // Piece 2: Other info
            val piece2 = adUnit.networkServed + "@" +
                    errorMessage.take(50)

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs), "view_fail",
                AdmonMediation.getInstance().admonConfig.screen, piece1, piece2, adUnit.adUnitId
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a "click" event with the ids and counts in f, networkServed alone in g, and
     * "adUnitId@name" in s.
     */
    fun clickTracking(adUnit: AdUnit?) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: clickTracking:")
                return
            }

            println("mediation log: adsSdk: unified: clickTracking: sending..")

            // Piece 1: adUnit fields
            val piece1 = adUnit.adUnitRequestId.toString() + "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                    "@" + adUnit.retryCountAtRequest + "@" + historicClient.getGameRequestCountForPlacement(adUnit.currentlyUsedAs)

            // Piece 2: Other info
            val piece2 = adUnit.adUnitId + "@" + adUnit.name

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs), "click",
                AdmonMediation.getInstance().admonConfig.screen, piece1, adUnit.networkServed, piece2
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a "close" event. The force-close flag is attached with '#' after the game request
     * count, then '@' and the time since the last view, e.g. "...@7#true@1200".
     */
    fun closeTracking(adUnit: AdUnit?, forceCloseStatus: Boolean) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: closeTracking:")
                return
            }

            println("mediation log: adsSdk: unified: closeTracking: sending..")

            // Piece 1: adUnit fields
            val piece1 = adUnit.adUnitRequestId.toString() + "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                    "@" + adUnit.retryCountAtRequest + "@" + historicClient.getGameRequestCountForPlacement(adUnit.currentlyUsedAs) +
                    "#" + forceCloseStatus + "@" + adUnit.timeFromLastView

            // Piece 2: Other info
            val piece2 = adUnit.adUnitId + "@" + adUnit.name

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs), "close",
                AdmonMediation.getInstance().admonConfig.screen, piece1, adUnit.networkServed, piece2
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a "hidden" event. Apart from the unit id, every value comes from
     * decisionMaker.bannerAdModel, not from the AdUnit.
     */
    fun bannerHidden(adUnit: AdUnit?) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: bannerHidden:")
                return
            }

            println("mediation log: adsSdk: unified: bannerHidden: sending..")

            // Piece 1: adUnit fields
            val piece1 = decisionMaker.bannerAdModel.timeFromLastGameViewRequest.toString() + "@" +
                    decisionMaker.bannerAdModel.lastBannerLoadTime.toString() + "@" + historicClient.userCurrDaySessionCount

            // Piece 2: Other info
            val piece2 = decisionMaker.bannerAdModel.bannerHiddenCount.toString()

            // Piece 3: Other info
            val piece3 = adUnit.adUnitId

            val adTypeTrackingName = MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                adTypeTrackingName, "hidden",
                AdmonMediation.getInstance().admonConfig.screen, piece1, piece2, piece3
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Needs no AdUnit and checks only initialization. It reports under the plain
     * "ad_tracking_admon" family, with the placement name in p. When nothing is loaded, the f
     * field is "0@".
     */
    fun gameViewRequest(gamePlacement: Int) {
        try {
            // check if initialized...
            if (!isInitialized) {
                println("mediation log: adsSdk: unified: notInitialized: gameViewRequest:")
                return
            }

            println("mediation log: adsSdk: unified: gameViewRequest: sending..")

            // Piece 1: Request info
            val piece1 = MediationUtil.getNameForGamePlacement(gamePlacement)

            // Piece 2: Other info
            val piece2 = historicClient.userCurrDaySessionCount.toString() + "@" + historicClient.getGameRequestCountForPlacement(gamePlacement)

            // Piece 3: Other info
            val loadedAdUnitArray = getLoadedAdUnitArray(decisionMaker.getSortedCpmArray(gamePlacement, true))
            val piece3 = loadedAdUnitArray.size.toString() + "@" + loadedAdUnitArray.joinToString("#")

            // Piece 4: Other info
            val piece4 = if (loadedAdUnitArray.isNotEmpty()) loadedAdUnitArray[0] else ""

            sendUnifiedTracking(
                "ad_tracking_admon", piece1, "game_view_request", AdmonMediation.getInstance().admonConfig.screen, piece2, piece3, piece4)
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a "game_show" event with time since the last banner hide and the session count in f,
     * an empty g, and the unit id in s.
     */
    fun bannerShow(adUnit: AdUnit?) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: bannerShow:")
                return
            }

            println("mediation log: adsSdk: unified: bannerShow: sending..")

            // Piece 1: Request info
            val piece1 = decisionMaker.bannerAdModel.timeFromLastBannerHide.toString() + "@" + historicClient.userCurrDaySessionCount
            val adTypeTrackingName = MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                adTypeTrackingName, "game_show", AdmonMediation.getInstance().admonConfig.screen, piece1, "", adUnit.adUnitId
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends two events: placement_type_info, then ad_unit_initialize. getAdTypeUnitsInfo must run
     * first because it fills mSourceWiseAdUnit, which the second event reads. If the first send
     * throws, the second is not sent.
     */
    fun placementTypeInfo(selectiveInitStatus: Boolean, customAdUnitInitStatus: Boolean, audioAdsStatus: Boolean ) {
        try {
            // check if initialized...
            if (!isInitialized) {
                println("mediation log: adsSdk: unified: notInitialized: placementTypeInfo:")
                return
            }

            println("mediation log: adsSdk: unified: placementTypeInfo: sending..")

            // mSource wise adUnits and each adTypeUnit info...
            val mSourceWiseAdUnit = mutableMapOf<Int, MutableList<String>>()
            val adTypeUnitsInfo = getAdTypeUnitsInfo(mSourceWiseAdUnit)

            // Piece 1: PlacementEnabledStatus
            val placementEnabledStatusList = getPlacementEnabledStatus(audioAdsStatus)

            // Piece 2: Session Count
            val piece2 = historicClient.userCurrDaySessionCount.toString()

            // Piece 3: AdUnitUserPhase ...
            val piece3 = decisionMaker.userPhaseLimitedAdTypes.toString() +
                    "@" + selectiveInitStatus +
                    "@" + customAdUnitInitStatus

            // Piece 4: eligible adUnits for each sdk adType..
            val piece4 = adTypeUnitsInfo.joinToString("@")

            // The o field lists placement statuses as "name:true@name:false"; after filtering
            // these become "name~true".
            sendUnifiedTracking(
                "ad_tracking_admon", "", "placement_type_info",
                placementEnabledStatusList.joinToString("@"),
                piece2, piece3, piece4
            )
            // Piece 1: sending info for each mediation network ..
            val piece1 = buildMediationSourceTrackingInfo(mSourceWiseAdUnit)
            sendUnifiedTracking("ad_tracking_admon", "", "ad_unit_initialize", "", piece2, piece1, "")
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * The initialization check sits outside the try block, so the early return skips logException.
     * The event carries the session count, per-source init status and per-network init status.
     */
    fun initCallback() {
        if (!isInitialized) {
            println("mediation log: adsSdk: unified: notInitialized: initCallback:")
            return
        }

        try {
            println("mediation log: adsSdk: unified: initCallback: sending..")
            sendUnifiedTracking(
                "ad_tracking_admon",
                "",
                "init_callback",
                "",
                historicClient.userCurrDaySessionCount.toString(),
                buildMediationSourceStatus(),
                buildNetworkStatus(),
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a "request" event. The placement info goes in o, ids in f, the request reason with
     * floor and ceiling settings in g, and the top entries with the user's average cpm at request
     * time in s.
     */
    fun requestTracking(adUnit: AdUnit?, requestReason: String) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: requestTracking:")
                return
            }

            println("mediation log: adsSdk: unified: requestTracking: sending..")

            // build the request tracking info..
            val (piece1, piece2) = if (adUnit.psAdType == 2)
                buildBannerRequestTrackingInfo(adUnit)
            else
                buildFullScreenRequestTrackingInfo(adUnit)

            val adTypeTrackingName = MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)

            // Request ids info
            val piece2b = adUnit.adUnitRequestId.toString() + "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                    "@" + adUnit.retryCountAtRequest

            // Request reason and floor/ceil info
            val piece3 = requestReason +
                    "@" + adUnit.multiplierType +
                    "@" + adUnit.floorType +
                    "@" + adUnit.cpmFloorMultiplier +
                    "@" + adUnit.cpmFloor +
                    "@" + adUnit.ceilType +
                    "@" + adUnit.cpmCeilMultiplier +
                    "@" + adUnit.cpmCeil

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource), adTypeTrackingName, "request",
                piece1, piece2b, piece3, piece2
            )
            println("mediation log: adsSdk: unified: requestTracking: sent success")
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Banner request layout. piece1 is the loaded count for placement 2 followed by six '@', e.g.
     * "3@@@@@@". piece2 is "adUnitId@top" followed by six '@' and the average cpm. The top entry
     * is blank when the count is 0.
     */
    private fun buildBannerRequestTrackingInfo(adUnit: AdUnit): Pair<String, String> {
        val (gamePlacementAdUnit, loadedAdUnits) = getLoadedAdUnitsForPlacement(2)

        val piece1 = "${loadedAdUnits}@@" +
                "@@" +
                "@@"

        val piece2 = adUnit.adUnitId + "@" +
                (if (loadedAdUnits <= 0) "" else gamePlacementAdUnit) +
                "@" + "@" +
                "@" + "@" +
                "@" + "@" +
                adUnit.getuserAvgCpmAtRequest()

        return Pair(piece1, piece2)
    }

    /**
     * Sends a "grant" event: ids, counts and time since the last view in f, networkServed in g,
     * and "adUnitId@networkPlacement" in s.
     */
    fun grantTracking(adUnit: AdUnit?) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: grantTracking:")
                return
            }

            println("mediation log: adsSdk: unified: grantTracking: sending..")

            // Piece 1: adUnit fields
            val piece1 = adUnit.adUnitRequestId.toString() + "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                    "@" + adUnit.retryCountAtRequest + "@" + historicClient.getGameRequestCountForPlacement(adUnit.currentlyUsedAs) + "@" + adUnit.timeFromLastView

            // Piece 2: Other info
            val piece2 = adUnit.adUnitId + "@" + adUnit.networkPlacement

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs), "grant",
                AdmonMediation.getInstance().admonConfig.screen, piece1, adUnit.networkServed, piece2
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Identical in content to grantTracking; only the event name "grant_approved" differs.
     */
    fun grantApprovedTracking(adUnit: AdUnit?) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: grantApprovedTracking:")
                return
            }

            println("mediation log: adsSdk: unified: grantApprovedTracking: sending..")

            // Piece 1: adUnit fields
            val piece1 = adUnit.adUnitRequestId.toString() + "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                    "@" + adUnit.retryCountAtRequest + "@" + historicClient.getGameRequestCountForPlacement(adUnit.currentlyUsedAs) + "@" + adUnit.timeFromLastView

            // Piece 2: Other info
            val piece2 = adUnit.adUnitId + "@" + adUnit.networkPlacement

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs), "grant_approved",
                AdmonMediation.getInstance().admonConfig.screen, piece1, adUnit.networkServed, piece2
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Sends a "destroy" event. o carries the feature, the reason, the impressions for the ad type
     * since the unit's last load time, and the unit's rank in destroyGamePlacement.
     */
    fun destroyTracking(adUnit: AdUnit?, featureName: String, destroyReason: String, destroyGamePlacement: Int) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: destroyTracking")
                return
            }

            println("mediation log: adsSdk: unified: destroyTracking: sending..")

            val adTypeTrackingName = MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)

            // Piece 1: adUnit fields
            val piece1 = featureName +
                    "@" + destroyReason +
                    "@" + historicClient.getImpsSinceTimeStampForAdType(adUnit.psAdType, adUnit.lastLoadTime) +
                    "@" + decisionMaker.getAdUnitRankForPlacement(destroyGamePlacement, adUnit.name)

            // Piece 2: Other info
            val piece2 = adUnit.timeFromLastRequest.toString() + "@" + adUnit.timeFromLastRetry +
                    "@" + adUnit.timeFromLastLoad + "@" + adUnit.adUnitRequestId +
                    "@" + adUnit.adTypeRequestId + "@" + historicClient.userCurrDaySessionCount +
                    "@" + adUnit.retryCountAtRequest

            // Piece 3: Other info
            val piece3 = adUnit.networkServed + "@" + MediationUtil.toNonScientificString(adUnit.cpm)

            // Piece 4: Other info
            val piece4 = buildDestroyTrackingS(adUnit)

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource), adTypeTrackingName, "destroy",
                piece1, piece2, piece3, piece4
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Builds "adUnitId@" followed by one slot per placement. A banner unit gets placement 2's top
     * entry and six '@', or seven '@' alone when nothing is loaded.
     */
    private fun buildDestroyTrackingS(adUnit: AdUnit): String {
        val sortedCpmArrayString = StringBuilder()
        sortedCpmArrayString.append(adUnit.adUnitId).append("@")
        if (adUnit.psAdType == 2) {
            val sortedAdUnitArray = getLoadedAdUnitArray(decisionMaker.getSortedCpmArray(2, true))
            sortedCpmArrayString.append(if (sortedAdUnitArray.isNotEmpty()) {
                "${sortedAdUnitArray[0]}@@@@@@"
            } else {
                "@@@@@@"
            })
        } else {
            for (gamePlacement in AdsSdkConstants.placementArray) {
                // Placement 2 keeps an empty slot in the non-banner layout, so slot positions stay
                // fixed for each placement.
                if (gamePlacement == 2) {
                    sortedCpmArrayString.append("@")
                    continue
                }
                val sortedAdUnitArray = getLoadedAdUnitArray(decisionMaker.getSortedCpmArray(gamePlacement, true))
                if (sortedAdUnitArray.isNotEmpty()) {
                    // Matching uses contains, so the name "A" also matches an entry such as
                    // "AB:1.0".
                    val indexOfAdUnit = sortedAdUnitArray.indexOfFirst { it.contains(adUnit.name) }
                    if (indexOfAdUnit != -1)
                        // When this unit is anywhere in the list, the slot gets the list's first
                        // (top) entry, not the matching entry; otherwise the slot stays empty.
                        sortedCpmArrayString.apply { append(sortedAdUnitArray[0]) }
                }
                sortedCpmArrayString.append("@")
            }
        }
        return sortedCpmArrayString.toString()
    }

    /**
     * The rank is the 1-based position of the unit in placement 2's loaded list, or 0 when it is
     * absent (-1 plus 1). For name "B" in ["A:2", "B:1"], piece1 is "2@@@@@".
     */
    private fun buildBannerLoadTrackingInfo(adUnit: AdUnit): Pair<String, String> {
        val bannerUnitArray = getLoadedAdUnitArray(decisionMaker.getSortedCpmArray(2, true))
        val bannerRequestTrackingInfo = bannerUnitArray.indexOfFirst { it.contains(adUnit.name) }
        val piece1 = (bannerRequestTrackingInfo + 1).toString() + "@".repeat(5)
        // piece2 is "adUnitId@networkPlacement@top" followed by six '@' and the average cpm.
        val piece2 = adUnit.adUnitId + "@" + adUnit.networkPlacement + "@" + (if (bannerUnitArray.isNotEmpty()) {
            bannerUnitArray[0]
        } else {
            ""
        }) + "@".repeat(6) + adUnit.getuserAvgCpmAtRequest()
        return Pair(piece1, piece2)
    }

    private fun buildFullScreenRequestTrackingInfo(adUnit: AdUnit): Pair<String, String> {
        val gamePlacementCounter = mutableListOf<String>()
        val adUnitRequestInfo = StringBuilder()
        adUnitRequestInfo.append(adUnit.adUnitId).append("@")
        for (gamePlacement in AdsSdkConstants.placementArray) {
            if (gamePlacement == 2) {
                gamePlacementCounter.add("")
                adUnitRequestInfo.append("@")
                continue
            }
            val loadedAdUnitArray = getLoadedAdUnitArray(decisionMaker.getSortedCpmArray(gamePlacement, true))
            if (loadedAdUnitArray.isNotEmpty()) {
                adUnitRequestInfo.append(loadedAdUnitArray[0])
                gamePlacementCounter.add(loadedAdUnitArray.size.toString())
            } else {
                gamePlacementCounter.add("")
            }
            adUnitRequestInfo.append("@")
        }
        // Types 1 and 3 also append the ranks of a fixed PB unit name in placements 1 and 3, as
        // "@PostBid:r1#r3"; other types add nothing.
        val audioUnitRankMultiplier = when (adUnit.psAdType) {
            1 -> {
                "@PostBid:${
                    decisionMaker.getAdUnitRankForPlacement(1, "INTERSTITIAL_PB")
                }#${
                    decisionMaker.getAdUnitRankForPlacement(3, "INTERSTITIAL_PB")
                }"
            }
            3 -> {
                "@PostBid:${
                    decisionMaker.getAdUnitRankForPlacement(1, "REWARDED_PB")
                }#${
                    decisionMaker.getAdUnitRankForPlacement(3, "REWARDED_PB")
                }"
            }
            else -> ""
        }
        val piece1 = "${gamePlacementCounter.joinToString("@")}$audioUnitRankMultiplier"
        val piece2 = "${adUnitRequestInfo}${adUnit.getuserAvgCpmAtRequest()}"
        return Pair(piece1, piece2)
    }

    /**
     * Same slot layout as the request version, but piece2 also includes networkPlacement, and each
     * counter is the unit's 1-based rank in that placement's loaded list instead of the list size.
     */
    private fun buildFullScreenLoadTrackingInfo(adUnit: AdUnit): Pair<String, String> {
        val gamePlacementCounter = mutableListOf<String>()
        val adUnitRequestInfo = StringBuilder()
        adUnitRequestInfo.append(adUnit.adUnitId).append("@")
        adUnitRequestInfo.append(adUnit.networkPlacement).append("@")
        for (gamePlacement in AdsSdkConstants.placementArray) {
            if (gamePlacement == 2) {
                gamePlacementCounter.add("")
                adUnitRequestInfo.append("@")
                continue
            }
            val loadedAdUnitArray = getLoadedAdUnitArray(decisionMaker.getSortedCpmArray(gamePlacement, true))
            if (loadedAdUnitArray.isNotEmpty()) {
                adUnitRequestInfo.append(loadedAdUnitArray[0])
                val counter = loadedAdUnitArray.indexOfFirst { it.contains(adUnit.name) }
                // A placement whose loaded list does not contain this unit gets an empty slot
                // rather than 0, unlike the banner load layout.
                gamePlacementCounter.add(if (counter != -1) "${counter + 1}" else "")
            } else {
                gamePlacementCounter.add("")
            }
            adUnitRequestInfo.append("@")
        }
        adUnitRequestInfo.append(adUnit.getuserAvgCpmAtRequest())
        return Pair(gamePlacementCounter.joinToString("@"), adUnitRequestInfo.toString())
    }

    /**
     * Has no initialization or null check. It reads only MediationUtil and admonConfig, so it does
     * not depend on initialize. s is "adUnitId.name", joined with a dot rather than '@'.
     */
    fun toasterTracking(adUnit: AdUnit, uiVariant: String) {
        try {
            val mediationSourceName = MediationUtil.getMediationSourceName(adUnit.mediationSource)
            val nameForGamePlacement = MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs)

            sendUnifiedTracking(
                "ad_tracking_admon_" + mediationSourceName, nameForGamePlacement, "logo_position",
                AdmonMediation.getInstance().admonConfig.screen, uiVariant, "", adUnit.adUnitId + "." + adUnit.name
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }

    /**
     * Reports under the same "close" event name as closeTracking, but with an empty f field; g
     * holds networkServed and s holds "adUnitId@name".
     */
    fun audioForceClose(adUnit: AdUnit?) {
        try {
            // check if initialized...
            if (!isInitialized || adUnit == null) {
                println("mediation log: adsSdk: unified: notInitialized/null: pauseTracking:")
                return
            }

            println("mediation log: adsSdk: unified: pauseTracking: sending..")

            // adUnit Info
            val piece2 = adUnit.adUnitId + "@" + adUnit.name

            sendUnifiedTracking(
                "ad_tracking_admon_" + MediationUtil.getMediationSourceName(adUnit.mediationSource),
                MediationUtil.getNameForGamePlacement(adUnit.currentlyUsedAs), "close",
                AdmonMediation.getInstance().admonConfig.screen, "", adUnit.networkServed, piece2
            )
        } catch (ex: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(ex)
        }
    }
}

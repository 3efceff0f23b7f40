/*
 * Turns post-bid ad events into analytics counters sent under the key "ad_tracking_pb" through
 * admonConfig.trackCounter. sendPostBidTracking maps the ad type to the INTERSTITIAL_PB or
 * REWARDED_PB ad unit and reads event details from a string map. For each event type it joins
 * those details with "@" into positional fields. The injected decision maker supplies ranks, CPM
 * multipliers and sorted "name:cpm" lists, and getTrackS condenses such a list into a summary
 * reused by the load, request, load_fail and destroy events. Failures are logged and not passed to
 * the caller.
 */
package `in`.mellavo.admon.adSources.postbid

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.DecisionMakerInterFace
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import `in`.mellavo.admon.util.MediationUtil

class PostBidTrackingHandler(private val decisionMaker: DecisionMakerInterFace) {

    /**
     * Builds "top@pb": the first sorted entry when its CPM is positive, then "@" and the first
     * entry naming a post-bid unit, or a bare "@" when that entry's CPM is zero. With no post-bid
     * entry, nothing follows the top entry. Example: ["X:2.5", "INTERSTITIAL_PB:1.2"] yields
     * "X:2.5@INTERSTITIAL_PB:1.2". An entry lacking a colon or a numeric CPM throws, and the
     * method then returns an empty string.
     */
    private fun getTrackS(type: Int): String {
        try {
            val allCpmsSorted = decisionMaker.getSortedCpmArray(type, true)
            var trackS = ""
            if (allCpmsSorted == null || allCpmsSorted.isEmpty()) {
                return ""
            }
            // The top entry is left out when its CPM is zero or below, so the result may start
            // with "@".
            if (allCpmsSorted[0].split(":")[1].toDouble() > 0.0) {
                trackS += allCpmsSorted[0]
            }
            for (cpm in allCpmsSorted) {
                if (cpm.contains("REWARDED_PB") || cpm.contains("INTERSTITIAL_PB")) {
                    if (cpm.split(":")[1].toDouble() != 0.0) {
                        trackS += "@$cpm"
                    } else {
                        trackS += "@"
                    }
                    // Only the first post-bid entry is reported.
                    break
                }
            }
            return trackS
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return ""
    }


    /**
     * trackType selects the event. Unknown types, and ad types other than 1 and 3, send nothing.
     */
    fun sendPostBidTracking(
        trackType: String?,
        adType: Int,
        trackingData: Map<String, String>
    ) {
        try {
            var adUnit: AdUnit? = null
            when (adType) {
                1 -> {
                    adUnit = decisionMaker.getAdUnitForAdUnitName("INTERSTITIAL_PB")

                }

                3 -> {
                    adUnit = decisionMaker.getAdUnitForAdUnitName("REWARDED_PB")
                }
            }

            // An ad type with no mapped unit, or a unit the decision maker does not return, ends
            // tracking silently.
            if (adUnit == null) {
                return
            }
            // Absent keys become empty strings, so every formatted field keeps its position even
            // when data is absent.
            val adNetwork = trackingData["network"] ?: ""
            val adId = trackingData["networkPlacementID"] ?: ""
            val e1 = trackingData["error"] ?: ""
            val freshRequestTime = trackingData["freshRequestTime"] ?: ""
            val retryRequestTime = trackingData["retryRequestTime"] ?: ""
            val lastLoadTime = trackingData["lastLoadTime"] ?: ""
            val toBeShownLoadTime = trackingData["toBeShownLoadTime"] ?: ""
            val sessionCount = trackingData["sessionCount"] ?: ""
            val requestId = trackingData["requestId"] ?: ""
            val averageCpms = trackingData["average_cpm"] ?: ""
            val usedCpms = trackingData["current_used_cpm"] ?: ""
            val counterValue = trackingData["adDisplayTime"] ?: ""
            val screen = AdmonMediation.getInstance().admonConfig.screen
            when (trackType) {
                "load" -> {
                    val adRank = decisionMaker.getAdUnitRankForPlacement(
                        adType,
                        adUnit.name
                    )
                    // Six @-separated values; the retry attempt comes from the ad unit rather than
                    // the map.
                    val action = "$freshRequestTime@$retryRequestTime@$lastLoadTime@$requestId@$sessionCount@${adUnit.retryAttempt}"
                    val average = "$adNetwork@$usedCpms"
                    val eventTracking = "${getTrackS(adType)}@$averageCpms"
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        trackType,
                        adRank,
                        action,
                        average,
                        eventTracking
                    )
                }

                "view_request" -> {
                    // Fetched with true, while view_caching_cpm passes false. A null or empty list
                    // sends no event at all.
                    val sortedCpmArr = decisionMaker.getSortedCpmArray(adType, true)
                    if (sortedCpmArr == null || sortedCpmArr.isEmpty()) {
                        return
                    }
                    val action = "$toBeShownLoadTime@$requestId@$sessionCount"
                    // The count, then the entries joined by ^. For example, entries A:1.0 and
                    // B:0.5 give "2@A:1.0^B:0.5".
                    val average = "${sortedCpmArr.size}@${sortedCpmArr.joinToString(separator = "^")}"
                    val eventTracking = "${adUnit.adUnitId}@" + sortedCpmArr[0]
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        trackType,
                        "$screen@${MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)}",
                        action,
                        average,
                        eventTracking
                    )
                }

                "view_fail", "view" -> {
                    val cpmComparisonMultiplier = decisionMaker.getCpmComparisonMultiplier(adUnit)
                    // An empty or non-numeric current_used_cpm throws here, and the handler below
                    // then drops the event. Example: 2.0 with multiplier 0.9 gives a compared CPM
                    // of 1.8.
                    val comparedCpm = usedCpms.toDouble() * cpmComparisonMultiplier
                    val sortedCpmArr = decisionMaker.getSortedCpmArray(adType, true)
                    // The default of two separators keeps the same field count as the filled form
                    // "name:cpm@name@" when the sorted list is null or empty.
                    var topCpm = "@@"
                    if (sortedCpmArr != null && sortedCpmArr.isNotEmpty()) {
                        // first entry is "adUnitName:cpm"
                        val topAdUnitName = sortedCpmArr[0].split(":".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0]
                        // Throws if the name resolves to no ad unit; the exception is caught below
                        // and no event is sent.
                        val topAdUnit = decisionMaker.getAdUnitForAdUnitName(topAdUnitName)!!
                        topCpm = topAdUnit.name + ":" + MediationUtil.toNonScientificString(topAdUnit.cpm) + "@" +
                                topAdUnit.name + "@"
                        // Only when the top unit's psAdType is 3 and this event is for type 1 is a
                        // third value appended: the top CPM scaled by this unit's comparison
                        // multiplier, for example 3.0 × 0.8 = 2.4.
                        if (topAdUnit.psAdType == 3 && adType == 1) {
                            topCpm += MediationUtil.toNonScientificString(
                                topAdUnit.cpm * decisionMaker.getCpmComparisonMultiplier(adUnit)
                            )
                        }
                    }
                    val forceCloseTime = AdmonMediation.getInstance().admonConfig.forceCloseTime
                    // timeFromLastView is read from the ad unit at send time.
                    val action = "$toBeShownLoadTime@${adUnit.timeFromLastView}@$requestId@$sessionCount"
                    val average =
                        "$adNetwork@$usedCpms@${adUnit.name}:${MediationUtil.toNonScientificString(comparedCpm)}@$topCpm"
                    val eventTracking = "${adUnit.adUnitId}@$adId@$forceCloseTime"
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        trackType,
                        "$screen@${MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)}",
                        action,
                        average,
                        eventTracking
                    )
                }

                "click" -> {
                    // Click and close pass the bare screen and put the network in its own field.
                    // View events instead append the ad-type tracking name to the screen.
                    val action = "$requestId@$sessionCount"
                    val eventTracking = "${adUnit.adUnitId}@$adId"
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        trackType,
                        screen,
                        action,
                        adNetwork,
                        eventTracking
                    )
                }

                "close" -> {
                    val action = "$requestId@$sessionCount@${adUnit.timeFromLastView}"
                    val eventTracking = "${adUnit.adUnitId}@$adId"
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        trackType,
                        screen,
                        action,
                        adNetwork,
                        eventTracking
                    )

                }

                "grant" -> {
                    val action = "$requestId@$sessionCount@$counterValue"
                    val eventTracking = "${adUnit.adUnitId}@$adId"
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        trackType,
                        "$screen@${MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)}",
                        action,
                        adNetwork,
                        eventTracking
                    )
                    // The same payload is sent a second time as grant_approved and then handed to
                    // unified tracking.
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        "grant_approved",
                        "$screen@${MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)}",
                        action,
                        adNetwork,
                        eventTracking
                    )
                    AdmonMediation.getInstance().featureController.unifiedTracking.grantTracking(adUnit)
                }

                "request" -> {
                    // The request event reads three extra keys. requestTrackO fills the slot other
                    // events use for screen or rank, and requestReason goes only to unified
                    // tracking.
                    val requestTrackG = trackingData["requestTrackG"] ?: ""
                    val requestTrackO = trackingData["requestTrackO"] ?: ""
                    val requestReason = trackingData["requestReason"] ?: ""

                    val action = "$requestId@$sessionCount@${adUnit.retryAttempt}"
                    val eventTracking = "${getTrackS(adType)}@$averageCpms"

                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        trackType,
                        requestTrackO,
                        action,
                        requestTrackG,
                        eventTracking
                    )
                    AdmonMediation.getInstance().featureController.unifiedTracking.requestTracking(
                        adUnit,
                        requestReason
                    )
                }

                "load_fail" -> {
                    val action =
                        "$freshRequestTime@$retryRequestTime@$lastLoadTime@$requestId@$sessionCount@${adUnit.retryAttempt}"
                    val eventTracking = "${getTrackS(adType)}@$averageCpms"
                    // The network name and the error text fill the slots that other events use for
                    // screen and averages.
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        trackType,
                        adNetwork,
                        action,
                        e1,
                        eventTracking
                    )
                }

                "view_caching_cpm" -> {
                    // Unlike view_request, this list is fetched with false, and the event is
                    // skipped when the list is null or empty.
                    val cpmCurrent = decisionMaker.getSortedCpmArray(adType, false)

                    if (cpmCurrent == null || cpmCurrent.isEmpty()) {
                        return
                    }

                    val action = "$requestId@$sessionCount"
                    val average = "${cpmCurrent.size}@${cpmCurrent.joinToString(separator = "^")}"
                    val eventTracking =
                        "${adUnit.adUnitId}@${adId}@${adUnit.name}:${usedCpms}"
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        trackType,
                        "$screen@${MediationUtil.getAdTypeTrackingNameForAdUnit(adUnit)}",
                        action,
                        average,
                        eventTracking
                    )
                }

                "destroy" -> {
                    // Rank of this unit and the total loaded units for the ad type, joined as
                    // rank@total.
                    val action1 =
                        "${decisionMaker.getAdUnitRankForPlacement(adType, adUnit.name)}@${
                            decisionMaker.getTotalLoadedAdUnits(
                                adType
                            )
                        }"
                    val eventTracking2 = "${adNetwork}@$usedCpms"
                    val action2 = "$requestId@$sessionCount"
                    val eventTracking1 = "${getTrackS(adType)}@$averageCpms"
                    // Destroy orders its fields differently: rank@total goes in the screen slot,
                    // action2 and eventTracking2 go in the middle slots, and the CPM summary goes
                    // last.
                    AdmonMediation.getInstance().admonConfig.trackCounter(
                        "ad_tracking_pb",
                        MediationUtil.getTrackP(adUnit),
                        trackType,
                        action1,
                        action2,
                        eventTracking2,
                        eventTracking1
                    )
                }
            }
        } catch (e: Exception) {
            // Logged and swallowed, so no exception reaches the caller; in the grant branch,
            // counters sent before a failure stay sent.
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}

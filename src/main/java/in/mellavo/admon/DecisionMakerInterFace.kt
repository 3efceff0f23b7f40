/*
 * Declares the callbacks and queries that a mediation decision layer exposes: ad lifecycle events
 * keyed by mediation source and ad unit, ad unit lookups, and per-ad-type models. Its two default
 * methods read the list from getSortedCpmArray with adjusted values, where each entry is expected
 * as name:value and a value above zero marks a loaded ad unit. Failures in those defaults are
 * logged through AdmonMediation's config and turn into 0 or an empty string.
 */
package `in`.mellavo.admon

import `in`.mellavo.admon.model.adTypeModel.AudioAdRewardedModel
import `in`.mellavo.admon.model.adTypeModel.AudioAdSkippableModel
import `in`.mellavo.admon.model.adTypeModel.BannerAdModel
import `in`.mellavo.admon.model.adTypeModel.InterstitialAdModel
import `in`.mellavo.admon.model.adTypeModel.RewardedAdModel
import `in`.mellavo.admon.model.adUnitModel.AdUnit

interface DecisionMakerInterFace {
    /**
     * isRevenueNonEncrypted defaults to true and revenueData to null, so callers that report only
     * plain revenue can omit both.
     */
    fun onRevenuePaid(mediationSource: Int, adUnitId: String, adRevenue: Double
        , isRevenueNonEncrypted: Boolean = true, revenueData: String? = null,
        customAdapterNetwork: String? = null, adLabel: String? = null, networkName: String)
    fun onAdLoaded(mediationSource: Int, adUnitId: String, revenue: Double)
    fun onAdClicked(mediationSource: Int, adUnitId: String)
    fun onAdHidden(mediationSource: Int, adUnitId: String)
    fun onAdDisplayed(mediationSource: Int, adUnitId: String, revenue: Double)
    fun onUserRewarded(adUnitId: String)
    fun onAdDisplayFailed(mediationSource: Int, adUnitId: String?, error: String)
    fun updateAdInfo(adUnitId: String?, networkServed: String?, networkPlacementId: String?,
                     creativeId: String?, creativeReviewId: String?, waterfallName: String?)
    fun onAdLoadFailed(mediationSource: Int, adUnitId: String, error: String)
    fun sendRequestForAdUnit(adUnitName: String, requestReason: String)
    fun getAdUnitsForAdType(adType: Int): String
    fun getAdUnitForAdUnitName(adUnitName: String): AdUnit?
    fun getAdUnitForAdUnitId(adUnitId: String): AdUnit?
    fun getCpmComparisonMultiplier(adUnit: AdUnit): Double
    fun getInitStatusOfSource(adSource: Int): Boolean
    fun postBidInitComplete()
    fun onMediationSdkInitialized(mediationSource: Int)
    fun initMediation(mediationSource: Int)
    fun showAnyAdUnitAvailable(adUnitNames: Array<String>, gamePlacement: Int):Boolean
    fun getSortedCpmArray(placementType: Int, useAdjusted:Boolean): Array<String>?
    fun getMaxLoadedRevenueForGamePlacement(adType: Int): Double
    /**
     * Counts entries whose value is above zero. For [a:1.5, b:0, c] the result is 1, since b is
     * not positive and c has no colon. An entry with two colons splits into three parts and is
     * skipped as well. A null or empty array gives 0, and a non-numeric value throws, is logged
     * and gives 0.
     */
    fun getTotalLoadedAdUnits(placementType: Int):Int {
        try {
            val adUnitCpmArray = getSortedCpmArray(placementType, true)
            if (null != adUnitCpmArray && 0 != adUnitCpmArray.size) {
                var count = 0
                for (adUnitMedias in adUnitCpmArray) {
                    val adUnitMediaArray = adUnitMedias.split(":")
                    if (2 == adUnitMediaArray.size && adUnitMediaArray[1].toDouble() > 0) {
                        count++
                    }
                }
                return count
            }
            return 0
        } catch ( e : Exception) {
            AdmonMediation.getInstance().admonConfig.logException( e)
        }
        return 0
    }

    /**
     * Returns the 1-based position of the ad unit in the sorted array, but only if its value is
     * above zero. With [x:2.0, y:1.0] and y requested, it returns 2. The match uses the name of
     * the AdUnit found by the lookup. An unknown name, a null or empty array, a zero value or no
     * match each give an empty string.
     */
    fun getAdUnitRankForPlacement(placementType: Int, adUnitName: String): String {
        try {
            val requestedAdUnit = getAdUnitForAdUnitName(adUnitName) ?: return ""
            val adUnitCpmArray = getSortedCpmArray(placementType, true) ?: return ""

            // Ensure the adUnitCpmArray is not empty
            if (adUnitCpmArray.size == 0) {
                return ""
            }
            for (i in adUnitCpmArray.indices) {
                val index = i + 1 // Adjust index to be 1-based
                val adUnitMedias = adUnitCpmArray[i] // Get the string from the array
                val adUnitMediaArray = adUnitMedias.split(":") // Split the string

                // Ensure the split result contains exactly 2 elements
                if (adUnitMediaArray.size == 2 && adUnitMediaArray[0] == requestedAdUnit.name) {
                    // The first matching entry decides the result, so later duplicates of the same
                    // name are never reached.
                    val loaded = adUnitMediaArray[1].toDouble() > 0
                    if (loaded) return index.toString() else return ""
                }
            }

            return "" // Return empty string if no match is found
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException( e)
        }
        return ""
    }

    // all ad units which are eligible for this placement
    fun getEligibleAdUnitNamesForPlacement(adSource: Int): String

    fun getIsAudioAdAvailable(adUnitName: String): Boolean

    fun forceCloseAudioAd()

    val isCachingMultipleItEnabledForUser: Boolean
    fun sendDataBeforeAdLoad()

    val rewardedAdModel: RewardedAdModel
    val interstitialAdModel : InterstitialAdModel
    val bannerAdModel : BannerAdModel
    val audioAdRewardedModel : AudioAdRewardedModel
    val audioAdSkippableModel : AudioAdSkippableModel

    val userPhaseLimitedAdTypes : Int
}

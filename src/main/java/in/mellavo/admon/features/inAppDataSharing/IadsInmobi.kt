/*
 * Builds ten InMobi signal values, keyed im1 to im10, from the HistoricClient's revenue,
 * impression and click history, payer status and IAP revenue, plus the configured install source.
 * It then hands them to IadsModel.sendNetworkTracking and to setDataToInmobiSdk. The companion map
 * of per ad type impression adjustments is shared by every instance, so
 * calculateInitialAdjustmentValues must run first, or lifetime counts and CTRs use no adjustment.
 * Per ad type values are joined as banner@inter@rewarded, using ad types 2, 1 (with 5 added for
 * counts) and 3.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.russhwolf.settings.Settings
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.MediationUtil
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Inmobi::
 * Send iads values to inmobi sdk
 */
class IadsInmobi(private val iads: IadsModel, private val historicClient: HistoricClient) {
    private val inmobiData: MutableMap<String, String> = mutableMapOf()

    companion object {

        // Lifetime Impressions & adjusted value
        private var lifeTimeImpsAdjustmentValues : MutableMap<Int, Pair<Int, Int>> = mutableMapOf()

        // Stores a Pair for one ad type. The first value is an estimated lifetime impression
        // count. The second is the count between the timestamps for 28 days and 1 day before
        // today, plus today's count.
        private fun calculateAdjustmentValueForAdType(adType: Int, historicClient: HistoricClient){

            val endDate = MediationUtil.getDMinusNthDayMidnightTimestamp(1)
            val startDate = MediationUtil .getDMinusNthDayMidnightTimestamp(28)
            val calenderDay = AdmonMediation.instance.admonConfig.calenderDayForUser

            // Calculate Imps Over Last 27 Days
            val imps27Days = historicClient.getImpsCountLastNDays(adType, startDate, endDate)

            // Calculate Imps Today
            val impsToday = historicClient.getImpsCountLastNDays(
                adType, MediationUtil.getTodayMidNightTimeStamp(),
                MediationUtil.getTodayMidNightTimeStamp()
            )

            // Older users: scale the 27 day average up to their whole calendar age
            val adjValue = if (calenderDay <= 28) {
                // Example: with calenderDay 57, 54 imps over 27 days and 3 today, the first value
                // is round(54 / 27 * 56) + 3 = 115. With calenderDay 20 it is 54 + 3 = 57. The
                // second value is 57 in both cases.
                imps27Days
            } else {
                ((imps27Days.toDouble() / 27.0) * (calenderDay-1)).roundToInt()
            } + impsToday


           lifeTimeImpsAdjustmentValues[adType] = Pair(adjValue, imps27Days + impsToday)
        }

        fun calculateInitialAdjustmentValues(historicClient: HistoricClient, settings: Settings){


            try {
                // The flag is written before the values are computed, so the calculation runs only
                // once per settings store. Every later call restores the saved map instead.
                val flag = settings.getStringOrNull("IADS_INMOBI_ADJUSTMENT_FLAG_v2")
                when (flag) {
                    null -> {
                        settings.putString("IADS_INMOBI_ADJUSTMENT_FLAG_v2", "1")
                        calculateAdjustmentValueForAdType(2,historicClient)
                        calculateAdjustmentValueForAdType(1,historicClient)
                        calculateAdjustmentValueForAdType(3,historicClient)

                        val json = Json.Default
                        val exportData = json.encodeToString(lifeTimeImpsAdjustmentValues)
                        settings.putString("IADS_INMOBI_ADJUSTMENT_VALUES", exportData)
                    }
                    else -> {
                        val importData = settings.getStringOrNull("IADS_INMOBI_ADJUSTMENT_VALUES")
                        if (importData != null) {
                            val json = Json.Default
                            // Replaces the whole companion map with the decoded one. If no saved
                            // values exist, the map stays as it was.
                            lifeTimeImpsAdjustmentValues = json.decodeFromString(importData)
                        }
                    }
                }
                println("mediation log: adsSdk: iads: inmobi: lifeTimeAdjusted Values: $lifeTimeImpsAdjustmentValues")

            } catch (e: Exception) {
                AdmonMediation.instance.admonConfig.logException(e)
            }
        }
    }


    /**
     * Returns a click-through percentage as a string. It returns an empty string when history is
     * missing or too few impressions remain after subtracting the pair's second value. Example for
     * ad type 2: 80 impressions minus 20 leaves 60, which meets the threshold of 50, and 3 clicks
     * give 3 / 60 * 100 = 5.0, capped at 100.
     */
    private fun calculateCtrForAdType(adType: Int): String {

        val lifetimeImps27Days = historicClient.getLifetimeImpsClickForAdType(adType) ?: return ""

        val userNewToFeature = when (adType) {
           2 -> 50
           else -> 10
        }

        val lifeTimeImps = lifetimeImps27Days.first.toInt() - (lifeTimeImpsAdjustmentValues[adType]?.second?.toInt() ?: 0)

        if (lifeTimeImps < userNewToFeature) return ""
        val lifetimeClicks = lifetimeImps27Days.second

        return min((lifetimeClicks.toDouble()/lifeTimeImps.toDouble() * 100), 100.0).toString()
    }

    /**
     * Averages the first n entries and returns an empty string when the list holds fewer than n,
     * so a user with 4 revenue values gets a value for n = 1 only.
     */
    private fun getAverageOfFirstNValues(imps : List<Double>, n: Int) : String {
        if (imps.size < n) return ""

        var sum = 0.0

        for (i in 0 until n) {
            sum += imps[i]
        }
        return MediationUtil.toNonScientificString(sum / n.toDouble())
    }

    private fun getAverageRevenueForAdType(adType: Int): Array<String> {
        val averageRevenue = Array(3) {""}

        // Slots 0, 1 and 2 hold the averages of the first 1, 5 and 10 returned values.
        val imps10 = historicClient.getRevenueLatestNImps(adType, 10)

        averageRevenue[0] = getAverageOfFirstNValues(imps10, 1)
        averageRevenue[1] = getAverageOfFirstNValues(imps10, 5)
        averageRevenue[2] = getAverageOfFirstNValues(imps10, 10)

        return averageRevenue
    }

    private fun getUserIAAType(totalImps: Int): String {
        // Totals of 5 or less, including 0 and negatives, fall to minnow. 6 to 10 is dolphin, 11
        // to 25 is shark, and 26 or more is whale.
        return when(totalImps) {
            in 6..10 -> {
                "dolphin"
            }
            in 11..25 -> {
                "shark"
            }
            in 26..Int.MAX_VALUE -> {
                "whale"
            }
            else -> {
                "minnow"
            }
        }
    }

    private fun getUserIAPType(): String {
        return try {
            if (!historicClient.getUserPayerStatus()) "" else {
                val iapRev = historicClient.getTotalIapRevForUser()
                when {
                    // Revenue below 1 truncates to 0 and yields an empty string. From 1 up to and
                    // including 5 it falls through to minnow. Each upper bound is inclusive, so 10
                    // is dolphin and 50 is shark.
                    iapRev.toInt() == 0 -> {
                        ""
                    }
                    iapRev > 5 && iapRev <= 10 -> {
                        "dolphin"
                    }
                    iapRev > 10 && iapRev <= 50 -> {
                        "shark"
                    }
                    iapRev > 50 -> {
                        "whale"
                    }
                    else -> {
                        "minnow"
                    }
                }
            }
        }catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
            return ""
        }
    }

    private fun sendNetworkTracking() {
        try {
            val mStrings = mutableListOf<String>()

            // Relies on calculateData having set im1 to im10 in order. A missing key throws on the
            // non-null assertion and is only logged.
            for (i in 1..10) {
                mStrings.add(inmobiData["im$i"]!!)
            }
            iads.sendNetworkTracking("inmobi",mStrings.joinToString(separator = "@"))
        }
        catch (e: Exception) {
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }
    
    /**
     * Calculate Dataset for Inmobi and send it to inmobi sdk
     */
    fun calculateData(runtimeKeys: String) {
        try {
            println("mediation log: adsSdk: iads: Inmobi: Calculating data.")

            inmobiData["im1"] = if (historicClient.getUserPayerStatus()) "1" else "0"

            val averageBannerRevenue = getAverageRevenueForAdType(2)
            val averageInterRevenue = getAverageRevenueForAdType(1)
            val averageRewardedRevenue = getAverageRevenueForAdType(3)

            inmobiData["im2"] = averageBannerRevenue[0] + "@" + averageInterRevenue[0] + "@" + averageRewardedRevenue[0]
            inmobiData["im3"] = averageBannerRevenue[1] + "@" + averageInterRevenue[1] + "@" + averageRewardedRevenue[1]
            inmobiData["im4"] = averageBannerRevenue[2] + "@" + averageInterRevenue[2] + "@" + averageRewardedRevenue[2]

            val source = AdmonMediation.instance.admonConfig.userInstallSource.lowercase()

            // Any install source other than organic, including an empty one, is reported as paid.
            inmobiData["im5"] =  when (source) {
                "organic" -> "organic"
                else -> "paid"
            }

            val bannerImps = historicClient.getImpsCountForPlacement(2)
            // Ad types 1 and 5 are counted together in the interstitial slot.
            val interImps = historicClient.getImpsCountForPlacement(1) + historicClient.getImpsCountForPlacement(5)
            val rewardedImps = historicClient.getImpsCountForPlacement(3)
            inmobiData["im6"] = "$bannerImps@$interImps@$rewardedImps"

            // Lifetime counts add the stored estimate (the pair's first value) to the client's
            // lifetime count, using 0 when no estimate exists for that ad type.
            val bannerLifetimeImps = (lifeTimeImpsAdjustmentValues[2]?.first ?: 0) + historicClient.getLifetimeImpsCountForPlacement(2)
            val interLifetimeImps = (lifeTimeImpsAdjustmentValues[1]?.first ?: 0) +historicClient.getLifetimeImpsCountForPlacement(1) + historicClient.getLifetimeImpsCountForPlacement(5)
            val rewardedLifetimeImps = (lifeTimeImpsAdjustmentValues[3]?.first ?: 0) +historicClient.getLifetimeImpsCountForPlacement(3)
            inmobiData["im7"] = "$bannerLifetimeImps@$interLifetimeImps@$rewardedLifetimeImps"

            val im8Banner = calculateCtrForAdType(2)
            val im8Inter = calculateCtrForAdType(1)
            val im8Rewarded = calculateCtrForAdType(3)
            inmobiData["im8"] = "$im8Banner@$im8Inter@$im8Rewarded"

            inmobiData["im9"] = getUserIAPType()

            // Banner impressions are left out of the IAA tier.
            inmobiData["im10"] = getUserIAAType(interLifetimeImps + rewardedLifetimeImps)

            println("mediation log: adsSdk: iads: Inmobi: Calculated data for inmobi : $inmobiData")
            sendNetworkTracking()
            // Exceptions thrown while parsing values in setDataToInmobiSdk are caught and logged
            // by the handler below.
            setDataToInmobiSdk(inmobiData, runtimeKeys)
        } catch (e: Exception) {
            println("mediation log: adsSdk: Inmobi: calculateData: Exception: ${e.stackTraceToString()}")
            AdmonMediation.instance.admonConfig.logException(e)
        }
    }

}

/*
 * Builds seven Vungle values for one user, reports them through IadsModel and forwards them,
 * together with the runtime key string, to setDataToVungleSdk. The companion holds a
 * lifetime-earnings adjustment that every instance shares. calculateInitialAdjustmentValues
 * computes this adjustment once, stores it in settings and reloads it on later calls.
 * calculateData reads the adjustment, so it applies only if that call has already run in the
 * process; otherwise the raw lifetime total is used.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.russhwolf.settings.Settings
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IadsVungle(private val iads: IadsModel, private val historicClient: HistoricClient) {

    companion object {
        /**
         * The first value is the estimated lifetime earning and the second is the measured ad
         * revenue it replaces. The pair stays null until calculateInitialAdjustmentValues computes
         * or loads it.
         */
        private var lifeTimeEarningsAdjustmentValues: Pair<Double, Double>? = null

        fun calculateInitialAdjustmentValues(
            historicClient: HistoricClient,
            settings: Settings
        ) {
            try {
                val vungleAdjustment = settings.getStringOrNull("IADS_VUNGLE_ADJUSTMENT_FLAG_v2")
                if (vungleAdjustment == null) {
                    // The flag is written before the computation, so only the first call that
                    // finds it absent computes values. Every later call just reads the stored
                    // pair.
                    settings.putString("IADS_VUNGLE_ADJUSTMENT_FLAG_v2", "1")

                    val lastVNdayStartTimeStamp7 =
                        MediationUtil.getDMinusNthDayMidnightTimestamp(1)
                    val lastVNdayStartTimeStamp28 =
                        MediationUtil.getDMinusNthDayMidnightTimestamp(28)
                    val isUserIn28DaysCase =
                        AdmonMediation.getInstance().admonConfig.calenderDayForUser
                    // The window runs between the day offsets 28 and 1, which is 27 days of ad
                    // revenue.
                    val adjustValue = historicClient.getAdRevenueLastNDays(
                        lastVNdayStartTimeStamp28,
                        lastVNdayStartTimeStamp7
                    )//(-28 day limit , -1 day limit)
                    // With more than 28 calendar days, the window's revenue is treated as 27 days'
                    // worth and scaled to the full count: 54.0 at day 40 gives 54.0 / 27 * 40 =
                    // 80.0. Otherwise the window revenue is kept as it is.
                    val lifetimeEarning: Double = if (isUserIn28DaysCase > 28) {
                        (adjustValue / 27) * isUserIn28DaysCase
                    } else {
                        adjustValue
                    }

                    lifeTimeEarningsAdjustmentValues =
                        Pair(lifetimeEarning, adjustValue)

                    settings.putString(
                        "IADS_VUNGLE_ADJUSTMENT_VALUES",
                        Json.encodeToString(lifeTimeEarningsAdjustmentValues)
                    )
                } else {
                    val lifetimeEarningsValuesDataString =
                        settings.getStringOrNull("IADS_VUNGLE_ADJUSTMENT_VALUES")
                    // If the flag is set but no values were stored, the pair stays null.
                    if (lifetimeEarningsValuesDataString != null) {
                        lifeTimeEarningsAdjustmentValues =
                            Json.decodeFromString<Pair<Double, Double>?>(
                                lifetimeEarningsValuesDataString
                            )
                    }
                }
                println("mediation log: adsSdk: iads: vungle: lifeTimeAdjusted Values: $lifeTimeEarningsAdjustmentValues")
            } catch (e: Exception) {
                AdmonMediation.getInstance().admonConfig.logException(e)
            }
        }
    }

    private val vungleData = mutableMapOf<String, String>()

    private fun sendNetworkTracking() {
        try {
            val trackingMetricsList = mutableListOf<String>()
            for (i in 1..7) {
                trackingMetricsList.add(vungleData["vn$i"]!!)
            }
            iads.sendNetworkTracking("vungle", trackingMetricsList.joinToString("@"))
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    fun calculateData(runtimeKeys: String) {
        try {
            println("mediation log: adsSdk: iads: Vungle: Calculating data.")
            vungleData["vn1"] = if (historicClient.getUserPayerStatus()) "1" else "0"
            vungleData["vn2"] = if (historicClient.getUserSubscriptionStatus()) "1" else "0"
            // vn3 and vn4 are annualized averages over 7 and 27 days; vn5 and vn6 are in-app
            // purchase revenue over 7 and 30 days.
            vungleData["vn3"] = MediationUtil.toNonScientificString(iads.getLastNDaysPLTV(7))
            vungleData["vn4"] = MediationUtil.toNonScientificString(iads.getLastNDaysPLTV(27))
            vungleData["vn5"] = MediationUtil.toNonScientificString(iads.getLastNDaysIapRevenue(7))
            vungleData["vn6"] = MediationUtil.toNonScientificString(iads.getLastNDaysIapRevenue(30))
            var totalRevenueTillNow = historicClient.getTotalRevForUser()
            val lifeTimeEarningsAdjustments =
                lifeTimeEarningsAdjustmentValues
            // This adds the estimate and removes the measured window revenue: with the pair (80.0,
            // 54.0), a total of 100.0 becomes 126.0.
            if (lifeTimeEarningsAdjustments != null) {
                totalRevenueTillNow += lifeTimeEarningsAdjustments.first
                totalRevenueTillNow -= lifeTimeEarningsAdjustments.second
            }
            vungleData["vn7"] = MediationUtil.toNonScientificString(
                totalRevenueTillNow
            )
            println("mediation log: adsSdk: iads: Vungle: data calculated : $vungleData")
            // Tracking goes out before the SDK update. sendNetworkTracking catches its own errors,
            // but exceptions from setDataToVungleSdk reach the catch below and are logged.
            sendNetworkTracking()
            setDataToVungleSdk(vungleData, runtimeKeys)
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }
}

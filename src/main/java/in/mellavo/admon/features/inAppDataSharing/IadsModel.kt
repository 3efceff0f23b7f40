/*
 * Derives per-user revenue figures from HistoricClient, hands them to network-specific helpers and
 * reports each network's figures at most once per calendar day. loadRuntimes must run first so
 * that networkKeys holds each network's key string. updateNetworkData then passes those strings to
 * the Vungle and InMobi helpers, which call back into the revenue methods and sendNetworkTracking.
 * Send times live in trackingSentTimeStamp, which is loaded from settings at construction and
 * written back only by onAppPause.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.russhwolf.settings.Settings
import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.features.historicClient.HistoricClient
import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.math.min

class IadsModel(private val historicClient: HistoricClient, private val settings: Settings) {

    /**
     * Maps a network name to the key string taken from loadRuntimes; only "vungle" and "inmobi"
     * are set.
     */
    private val networkKeys = mutableMapOf<String, String>()

    private val vungle = IadsVungle(this, historicClient)
    private val inmobi = IadsInmobi(this, historicClient)

    /**
     * Maps a network name to the midnight timestamp of the day its tracking was last sent. If the
     * stored JSON can't be decoded, the map stays empty after the exception is logged.
     */
    private var trackingSentTimeStamp = mutableMapOf<String, Long>()

    init {
        try {
            val trackingTimesJson = settings.getStringOrNull("IADS_TRACKING_TIME")
            if (trackingTimesJson != null) {
                trackingSentTimeStamp = Json.decodeFromString<MutableMap<String, Long>>(trackingTimesJson)
            }
        } catch (e: java.lang.Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    fun getLastNDaysIapRevenue(dayCount: Int): Double {
        val lastNDaysStartTimeStamp =
            MediationUtil.getDMinusNthDayMidnightTimestamp(
                dayCount
            )
        // The window ends 24 hours before todayMidNightTimeStamp, so today's revenue is excluded.
        val lastNDaysEndTimeStamp = MediationUtil.todayMidNightTimeStamp - (86400000L)
        return historicClient.getIapRevLastNDays(lastNDaysStartTimeStamp, lastNDaysEndTimeStamp)
    }

    fun getLastNDaysPLTV(dayCount: Int): Double {
        val lastNDaysStartTimeStamp =
            MediationUtil.getDMinusNthDayMidnightTimestamp(
                dayCount
            )
        val lastNDaysEndTimeStamp = MediationUtil.todayMidNightTimeStamp - (86400000L)
        val lastNDaysPltvRev =
            historicClient.getTotalRevLastNDays(lastNDaysStartTimeStamp, lastNDaysEndTimeStamp)
        val user_day = AdmonMediation.getInstance().admonConfig.calenderDayForUser

        // A non-positive day count returns 0.0 instead of dividing by zero or by a negative
        // number.
        if (user_day <= 0) {
            return 0.0
        }
        // Averages over the user's own days when there are fewer than dayCount, then scales to a
        // year: revenue 14.0 with dayCount 7 and user_day 2 gives 14.0 / 2 * 365 = 2555.0.
        val lastNDaysAverage: Double = lastNDaysPltvRev / min(user_day, dayCount)
        return lastNDaysAverage * 365
    }

    fun loadRuntimes(runtimeString: String): Boolean {
        if (!MediationUtil.isStringValid(runtimeString)) return false

        try {
            // The first colon-separated part holds Vungle keys and the second holds InMobi keys,
            // so "im1_im3:x" stores "im1_im3" and "x". Input with no colon returns false. A part
            // that fails isStringValid leaves any earlier entry for that network unchanged.
            val runtimeList = runtimeString.split(":")

            if (runtimeList.size < 2) {
                return false
            }

            if (MediationUtil.isStringValid(runtimeList[0])) {
                networkKeys["vungle"] = runtimeList[0]
            }
            if (MediationUtil.isStringValid(runtimeList[1])) {
                networkKeys["inmobi"] = runtimeList[1]
            }
            println("mediation log: adsSdk: iads: keys for vungle: ${networkKeys["vungle"]}")
            println("mediation log: adsSdk: iads: keys for inmobi: ${networkKeys["inmobi"]}")
            return true
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
        return false
    }

    fun onAppPause() {
        settings.putString("IADS_TRACKING_TIME", Json.encodeToString(trackingSentTimeStamp))
    }

    fun sendNetworkTracking(networkName: String, trackingMetrics: String) {
        try {
            // Tracking is sent at most once per day for each network
            if (trackingSentTimeStamp[networkName] != null && trackingSentTimeStamp[networkName] == MediationUtil.todayMidNightTimeStamp) return
            println("mediation log: adsSdk: iads: Sending tracking for $networkName")
            AdmonMediation.getInstance().admonConfig.trackCounter(
                "ad_tracking",
                "iads",
                "values",
                networkName,
                trackingMetrics,
                "",
                ""
            )
            // The network is marked only after trackCounter returns, so a throw leaves it unmarked
            // and the next call tries again.
            trackingSentTimeStamp[networkName] = MediationUtil.todayMidNightTimeStamp
        } catch (e: Exception) {
            AdmonMediation.getInstance().admonConfig.logException(e)
        }
    }

    fun updateNetworkData() {
        // Networks with no loaded key are skipped.
        networkKeys["vungle"]?.let { vungle.calculateData(it) }
        networkKeys["inmobi"]?.let { inmobi.calculateData(it) }
    }
}

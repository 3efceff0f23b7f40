/*
 * Pushes the stored values into Vungle's first-party revenue data, but only once the Vungle SDK is
 * initialized; otherwise it does nothing.
 */
package `in`.mellavo.admon.features.inAppDataSharing

import com.vungle.ads.VungleAds

fun setDataToVungleSdk(vungleData: MutableMap<String, String>, vungleKeys: String) {
    if (VungleAds.isInitialized()) {
        // The keys are split on underscores, so "im1_im4" sets only the purchaser flag and the
        // 30-day PLTV, and unknown tokens are ignored. Each value is read with !!, so a token
        // whose entry is missing throws NullPointerException. A non-numeric value for im3 to im7
        // throws NumberFormatException. Neither exception is caught here.
        val vk = vungleKeys.split("_")
        println()
        for (key in vk) {
            when (key) {
                "im1" -> {
                    // Only the exact string "1" gives true; any other value passes false.
                    val data = vungleData["im1"]!! == "1"
                    VungleAds.firstPartyData.revenue.setIsUserAPurchaser(data)
                }
                "im2" -> {
                    val data = vungleData["im2"]!! == "1"
                    VungleAds.firstPartyData.revenue.setIsUserASubscriber(data)
                }
                "im3" -> {
                    val data = vungleData["im3"]!!.toFloat()
                    VungleAds.firstPartyData.revenue.setLast7DaysUserPltvUsd(data)
                }
                "im4" -> {
                    val data = vungleData["im4"]!!.toFloat()
                    VungleAds.firstPartyData.revenue.setLast30DaysUserPltvUsd(data)
                }
                "im5" -> {
                    val data = vungleData["im5"]!!.toFloat()
                    VungleAds.firstPartyData.revenue.setLast7DaysTotalSpendUsd(data)
                }
                "im6" -> {
                    val data = vungleData["im6"]!!.toFloat()
                    VungleAds.firstPartyData.revenue.setLast30DaysTotalSpendUsd(data)
                }
                "im7" -> {
                    val data = vungleData["im7"]!!.toFloat()
                    VungleAds.firstPartyData.revenue.setTotalEarningsUsd(data)
                }
            }
        }
    }
}

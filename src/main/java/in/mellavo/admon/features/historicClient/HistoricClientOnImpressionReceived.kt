/*
 * Handles a received impression by counting it per placement for the session and then routing it
 * by adType: type 2 updates aggregates, type 6 updates impression-level data, and any other type
 * becomes the current full-screen impression that onAdClick adds clicks to.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json

suspend fun HistoricClient.onImpressionReceived(
    adType: Int,
    gamePlacement: Int,
    mediationSource: Int,
    revenue: Double,
    adUnitName: String
) {
    val impressionData =
        ImpressionData(adType.toLong(), gamePlacement.toLong(), mediationSource.toLong(), revenue,
            MediationUtil.getCurrentTimestampMs(), clicks = 0, adUnitName = adUnitName)
    // A placement not seen yet starts at 0, so its first impression stores 1.
    placementImpsCurrSession[gamePlacement] =
        (placementImpsCurrSession[gamePlacement] ?: 0) + 1

    if (adType == 2) {
        historicClientModel!!.updateForAdImpression(impressionData)
    }
    else if(adType == 6)
    {
        historicClientModel!!.updateImpressionLevelData(impressionData)
    }
    else {
        fullScreenImpressionData = impressionData

        if (gamePlacement == 1)
        {
            historicClientModel!!.updateInterstitialSeenOnPuzzleClear()
        }

        // Uses the same settings key that onAdClick rewrites, so both functions maintain one
        // stored record.
        settings!!.putString(
            "FULL_SCREEN_IMPRESSION_DATA_STORE",
            Json.encodeToString(ImpressionData.serializer().nullable, fullScreenImpressionData)
        )
    }
}

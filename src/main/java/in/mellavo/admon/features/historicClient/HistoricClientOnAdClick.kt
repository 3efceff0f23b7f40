/*
 * Records an ad click against stored impression data, taking one of two paths depending on the ad
 * type.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil
import kotlinx.serialization.json.Json

suspend fun HistoricClient.onAdClick(adType: Int, gamePlacement: Int, mediationSource: Int, adUnitName: String)
{
    if(adType == 2)
    {
        // For type 2, the click goes into the aggregated row keyed by today's midnight timestamp;
        // revenue and impressionCount stay 0, so only clicks grows by one.
        val impressionData = ImpressionData(
            adType = adType.toLong(),
            gamePlacement = gamePlacement.toLong(),
            mediationSource = mediationSource.toLong(),
            revenue = 0.0,
            timeStamp = MediationUtil.getTodayMidNightTimeStamp(),
            clicks = 0,
            adUnitName = adUnitName
        )
        historicClientModel!!.updateAggregatedValuesForImpression(impressionData, revenue = 0.0,
            impressionCount = 0, clicks = 1)
    }
    else
    {
        // Other types reuse the impression saved by the last full-screen onImpressionReceived; a
        // click that arrives with none saved is dropped.
        val impressionData = fullScreenImpressionData
        if (impressionData != null)
        {
            impressionData.clicks = impressionData.clicks + 1

            settings!!.putString(
                "FULL_SCREEN_IMPRESSION_DATA_STORE",
                Json.encodeToString(ImpressionData.serializer(), impressionData)
            )
        }
    }
}

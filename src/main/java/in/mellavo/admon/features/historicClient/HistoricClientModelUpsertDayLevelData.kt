/*
 * Records a single impression into the per-day aggregated impression row for its day, ad type,
 * placement, source and ad unit, inserting the row if it is absent. Unlike
 * updateAggregatedValuesForImpressionOnIo, it never touches the lifetime row and always writes
 * something.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

internal suspend fun upsertDayLevelDataOnIo(
    impressionData: ImpressionData,
    model: HistoricClientModel
) = with(model) {
    // weekOfTheDay is the day key for both the lookup and the write below.
    val weekOfTheDay = MediationUtil.getMidNightTimeStamp(impressionData.timeStamp)
    val previousData = database.aggregatedImpressionDataQueries.getData(
        midNightTimeStamp = weekOfTheDay,
        adType = impressionData.adType,
        gamePlacement = impressionData.gamePlacement,
        mediationSource = impressionData.mediationSource,
        adUnitName = impressionData.adUnitName
    ).executeAsOneOrNull()
    if (previousData != null) {
        // Each call counts exactly one impression, so two impressions with revenue 0.5 and 0.25 on
        // one day first insert count 1 and 0.5, then leave count 2 and revenueSum 0.75 in the same
        // row.
        database.aggregatedImpressionDataQueries.incrementData(
            revenueSum = impressionData.revenue,
            countOfImpressions = 1,
            clicks = impressionData.clicks,
            midNightTimeStamp = weekOfTheDay,
            adType = impressionData.adType,
            gamePlacement = impressionData.gamePlacement,
            mediationSource = impressionData.mediationSource,
            adUnitName = impressionData.adUnitName
        )
    } else {
        database.aggregatedImpressionDataQueries.insert(
            revenueSum = impressionData.revenue,
            countOfImpressions = 1,
            clicks = impressionData.clicks,
            midNightTimeStamp = weekOfTheDay,
            adType = impressionData.adType,
            gamePlacement = impressionData.gamePlacement,
            mediationSource = impressionData.mediationSource,
            adUnitName = impressionData.adUnitName
        )
    }
}

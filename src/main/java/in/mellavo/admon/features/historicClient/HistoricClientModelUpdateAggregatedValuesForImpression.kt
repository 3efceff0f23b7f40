/*
 * Adds a batch of revenue, impression count and clicks to the day row that matches an impression's
 * day, ad type, placement, source and ad unit. It adds the same batch to the lifetime row for that
 * ad type, placement and source.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

internal suspend fun updateAggregatedValuesForImpressionOnIo(
    impressionData: ImpressionData,
    model: HistoricClientModel,
    revenue: Double,
    impressionCount: Long,
    clicks: Long
) = with(model) {
    // Rows are keyed by the midnight of the impression's own timestamp, not by today.
    val midNightTimeStamp = MediationUtil.getMidNightTimeStamp(impressionData.timeStamp)
    val previousData = database.aggregatedImpressionDataQueries.getData(
        midNightTimeStamp,
        impressionData.adType,
        impressionData.gamePlacement,
        impressionData.mediationSource,
        impressionData.adUnitName
    ).executeAsOneOrNull()
    // With no existing day row, nothing is written to either the day row or the lifetime row;
    // unlike upsertDayLevelDataOnIo, no row is created here.
    if (previousData != null) {
        database.aggregatedImpressionDataQueries.incrementData(
            revenueSum = revenue,
            countOfImpressions = impressionCount,
            clicks = clicks,
            previousData.midNightTimeStamp,
            previousData.adType,
            previousData.gamePlacement,
            previousData.mediationSource,
            previousData.adUnitName
        )
        database.aggregatedImpressionDataQueries.updateLifetime(
            revenueSum = revenue,
            countOfImpressions = impressionCount,
            clicks = clicks,
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource
        )
    }
}

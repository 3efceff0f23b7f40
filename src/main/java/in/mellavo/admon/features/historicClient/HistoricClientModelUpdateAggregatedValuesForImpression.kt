package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

internal suspend fun HistoricClientModel.updateAggregatedValuesForImpression(
    impressionData: ImpressionData,
    revenue: Double,
    impressionCount: Long,
    clicks: Long
) {
    // Day rows are keyed by the midnight of the impression's own timestamp, plus ad type,
    // placement, source and unit name.
    val midNightTimeStamp = MediationUtil.getMidNightTimeStamp(impressionData.timeStamp)
    val previousData = database.aggregatedImpressionDataQueries.getData(
        midNightTimeStamp,
        impressionData.adType,
        impressionData.gamePlacement,
        impressionData.mediationSource,
        impressionData.adUnitName
    ).executeAsOneOrNull()
    // Only an existing day row is incremented; with no match nothing is written, not even lifetime
    // totals.
    if (previousData != null) {
        database.aggregatedImpressionDataQueries.incrementData(
            impression_revenue = revenue,
            impression_count = impressionCount,
            impression_clicks = clicks,
            previousData.midNightTimeStamp,
            previousData.adType,
            previousData.gamePlacement,
            previousData.mediationSource,
            previousData.adUnitName
        )
        // Lifetime totals ignore the unit name, so all units sharing type, placement and source
        // add to one row.
        database.aggregatedImpressionDataQueries.updateLifetime(
            impression_revenue = revenue,
            impression_count =  impressionCount,
            impression_clicks = clicks,
            impressionData.adType,
            impressionData.gamePlacement,
            impressionData.mediationSource
        )
    }
}

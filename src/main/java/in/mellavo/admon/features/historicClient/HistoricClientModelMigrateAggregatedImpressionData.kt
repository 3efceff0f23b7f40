/*
 * Copies migrated per-day impression totals for one ad type into the aggregated impression table,
 * one day row per map key, each with placement -1, source 1, zero clicks and an empty ad unit
 * name. After each day row it folds the same values into the lifetime row for that ad type,
 * placement and source.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

internal suspend fun migrateAggregatedImpressionDataOnIo(
    adMigrationData: Map<Long, Pair<Double, Number>>,
    model: HistoricClientModel,
    adType: Long
) = with(model) {
    adMigrationData.keys.forEach {
        val impressions = adMigrationData[it]?.first
        // The pair's first value is divided by 1000 into revenueSum, and its second is truncated
        // through Int into countOfImpressions, so (2500.0, 3.9) stores 2.5 and 3.
        val midnight = adMigrationData[it]?.second?.toInt()?.toLong()
        if (impressions != null && midnight != null) {
            database.aggregatedImpressionDataQueries.insert(
                revenueSum = impressions / 1000,
                countOfImpressions = midnight,
                clicks = 0,
                midNightTimeStamp = MediationUtil.convertToMilliSeconds(it),
                adType = adType,
                gamePlacement = -1,
                mediationSource = 1,
                adUnitName = ""
            )
            val lifetimeData = database.aggregatedImpressionDataQueries.getLifetime(
                adType = adType,
                gamePlacement = -1,
                mediationSource = 1,
            ).executeAsOneOrNull()
            // A lifetime row with a non-null count is updated; a missing row, or one with a null
            // count, leads to an insert instead.
            lifetimeData?.countOfImpressions?.let {
                database.aggregatedImpressionDataQueries.updateLifetime(
                    revenueSum = impressions / 1000,
                    countOfImpressions = midnight,
                    clicks = 0,
                    adType = adType,
                    gamePlacement = -1,
                    mediationSource = 1
                )
            } ?: run {
                database.aggregatedImpressionDataQueries.insertLifetime(
                    revenueSum = impressions / 1000,
                    countOfImpressions = midnight,
                    clicks = 0,
                    adType = adType,
                    gamePlacement = -1,
                    mediationSource = 1
                )
            }
        }
    }
}

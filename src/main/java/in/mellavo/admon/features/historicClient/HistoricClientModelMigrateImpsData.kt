/*
 * Writes each migrated value as its own impression-level row for one ad type, storing it divided
 * by 1000 as revenue.
 */
package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

internal suspend fun migrateImpsDataOnIo(
    impsData: List<Double>,
    model: HistoricClientModel,
    adType: Long
) = with(model) {
    // Read once before the loop, so for three items the rows get t, t-1 and t-2.
    val timestamp = MediationUtil.getCurrentTimestampMs()
    // Each migrated impression gets its own timestamp, one millisecond apart
    impsData.forEachIndexed { index, item ->
        database.impressionLevelDataQueries.insert(
            adType = adType,
            gamePlacement = -1,
            mediationSource = 1,
            revenue = item / 1000,
            timeStamp = timestamp - index,
            multiplier = 1.0
        )
    }
}

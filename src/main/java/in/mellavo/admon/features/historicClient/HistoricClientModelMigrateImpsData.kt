package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

internal suspend fun HistoricClientModel.migrateImpsData(
    impsData: List<Double>,
    adType: Long
) {
    // Revenue is divided by 1000, and later items get earlier times: three items land at t, t-1
    // and t-2.
    val timestamp = MediationUtil.getCurrentTimestampMs()
    // Each migrated impression gets its own timestamp, one millisecond apart
    impsData.forEachIndexed { index, item ->
        database.impressionLevelDataQueries.insert(
            adType = adType,
            gamePlacement = -1,
            mediationSource = 1,
            impression_revenue = item / 1000,
            impression_timestamp = timestamp - index,
            impression_clicks = 1.0
        )
    }
}

package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

internal suspend fun migrateAggregatedPuzzleDataOnIo(
    migrationData: HistoricClientMigration,
    model: HistoricClientModel
) = with(model) {
    migrationData.timeToPuzzleClearNCount.keys.forEach {
        // Both values are narrowed through Int, so any fraction is dropped.
        val puzzleCount = migrationData.timeToPuzzleClearNCount[it]?.first?.toInt()?.toLong()
        val puzzleTime = migrationData.timeToPuzzleClearNCount[it]?.second?.toInt()?.toLong()
        // Entries with a missing value are skipped; all migrated rows share an empty clear type
        // and a zero wallet balance.
        if (puzzleCount != null && puzzleTime != null) {
            database.aggregatedGameDataQueries.insert(
                midNightTimeStamp = MediationUtil.convertToMilliSeconds(it),
                puzzleType = "",
                puzzleCount = puzzleTime,
                puzzleClearTime = puzzleCount,
                walletBalance = 0
            )
        }
    }
}

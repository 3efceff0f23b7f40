package `in`.mellavo.admon.features.historicClient

import `in`.mellavo.admon.util.MediationUtil

internal suspend fun HistoricClientModel.migrateAggregatedPuzzleData(
    migrationData: HistoricClientMigration
) {
    migrationData.timeToPuzzleClearNCount.keys.forEach {
        // Both values are narrowed through Int, so any fraction is dropped.
        val puzzleCount = migrationData.timeToPuzzleClearNCount[it]?.first?.toInt()?.toLong()
        val puzzleTime = migrationData.timeToPuzzleClearNCount[it]?.second?.toInt()?.toLong()
        // Entries with a missing value are skipped; all migrated rows share an empty clear type
        // and a zero fail count.
        if (puzzleCount != null && puzzleTime != null) {
            database.aggregatedGameDataQueries.insert(
                mid_night_time_stamp = MediationUtil.convertToMilliSeconds(it),
                puzzleClearType = "",
                puzzleClearCount = puzzleTime,
                puzzleClearTime = puzzleCount,
                puzzleFailCount = 0
            )
        }
    }
}

package `in`.mellavo.admon.features.historicClient

/**
 * The caller supplies the midnight epoch; each clear type gets its own row per day.
 */
internal suspend fun HistoricClientModel.upsertPuzzleClearData(
    midNightEpoch: Long, clearData: PuzzleClearData
) {
    val puzzleData =
        database.aggregatedGameDataQueries.getData(
            mid_night_time_stamp = midNightEpoch,
            puzzleClearType = clearData.puzzleClearType
        ).executeAsOneOrNull()
    // Each call records one clear and adds its clear time, and it adds nothing to the fail count.
    if (puzzleData != null) {
        database.aggregatedGameDataQueries.incrementData(
            puzzleClearCount = 1,
            puzzleClearTime = clearData.puzzleClearTime,
            puzzleFailCount = 0,
            mid_night_time_stamp = midNightEpoch,
            puzzleClearType = clearData.puzzleClearType
        )
    } else {
        database.aggregatedGameDataQueries.insert(
            mid_night_time_stamp = midNightEpoch,
            puzzleClearType = clearData.puzzleClearType,
            puzzleClearCount = 1,
            puzzleClearTime = clearData.puzzleClearTime,
            puzzleFailCount = 0
        )
    }
}

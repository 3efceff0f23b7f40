/*
 * Records one puzzle clear into the aggregated game row for a given day and puzzle type, inserting
 * the row on the first clear.
 */
package `in`.mellavo.admon.features.historicClient

internal suspend fun upsertPuzzleClearDataOnIo(
    model: HistoricClientModel, midNightEpoch: Long, clearData: PuzzleClearData
) = with(model) {
    // The day key is used exactly as passed, so any value other than that day's midnight keys a
    // separate row; clears of 40 and 60 on one day leave count 2 and clear time 100.
    val puzzleData =
        database.aggregatedGameDataQueries.getData(
            midNightTimeStamp = midNightEpoch,
            puzzleType = clearData.puzzleClearType
        ).executeAsOneOrNull()
    // Each call records one clear and adds its clear time, and it adds nothing to the wallet balance.
    if (puzzleData != null) {
        database.aggregatedGameDataQueries.incrementData(
            puzzleCount = 1,
            puzzleClearTime = clearData.puzzleClearTime,
            walletBalance = 0,
            midNightTimeStamp = midNightEpoch,
            puzzleType = clearData.puzzleClearType
        )
    } else {
        database.aggregatedGameDataQueries.insert(
            midNightTimeStamp = midNightEpoch,
            puzzleType = clearData.puzzleClearType,
            puzzleCount = 1,
            puzzleClearTime = clearData.puzzleClearTime,
            walletBalance = 0
        )
    }
}

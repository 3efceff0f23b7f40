/*
 * Saves a puzzle clear by parsing its time string into a Long and upserting it.
 */
package `in`.mellavo.admon.features.historicClient

suspend fun HistoricClient.onPuzzleClear(clearTime: String, puzzleType: String)
{
    val timeTaken = clearTime.toLong()

    val puzzleClearData = PuzzleClearData(puzzleType, timeTaken, false)
    historicClientModel!!.upsertPuzzleClearData(puzzleClearData)
}

/*
 * Immutable record of a puzzle type's count, clear time and wallet balance at a timestamp.
 */
package ad.impressions

data class AggregatedGameData(
    val midNightTimeStamp: Long,
    val puzzleType: String,
    val puzzleCount: Long,
    val puzzleClearTime: Long,
    val walletBalance: Long
)

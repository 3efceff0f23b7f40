/*
 * Immutable record of one impression's ad type, placement, mediation source, revenue, timestamp
 * and multiplier.
 */
package ad.impressions

data class ImpressionLevelData(
    val adType: Long,
    val gamePlacement: Long,
    val mediationSource: Long,
    val revenue: Double,
    val timeStamp: Long,
    val multiplier: Double
)

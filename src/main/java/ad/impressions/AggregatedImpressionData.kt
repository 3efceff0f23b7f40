/*
 * Immutable record of revenue sum, impression count and clicks per timestamp, ad type, placement,
 * mediation source and ad unit; equality compares all eight fields.
 */
package ad.impressions

data class AggregatedImpressionData(
    val midNightTimeStamp: Long,
    val adType: Long,
    val gamePlacement: Long,
    val mediationSource: Long,
    val adUnitName: String,
    val revenueSum: Double,
    val countOfImpressions: Long,
    val clicks: Long
)

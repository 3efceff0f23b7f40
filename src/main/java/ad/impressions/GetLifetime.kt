/*
 * Holds revenue sum, impression count and click totals, each of which may be null.
 */
package ad.impressions

data class GetLifetime(
    val revenueSum: Double?,
    val countOfImpressions: Long?,
    val clicks: Long?
)

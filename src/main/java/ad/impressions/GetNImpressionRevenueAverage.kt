/*
 * Wraps one nullable Double average revenue; a null value must be handled.
 */
package ad.impressions

data class GetNImpressionRevenueAverage(
    val average_revenue: Double?
)

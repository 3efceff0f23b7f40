/*
 * Wraps one nullable Long named MAX, so readers must handle null.
 */
package ad.impressions

data class GetLastDauDayTimeStamp(
    val MAX: Long?
)

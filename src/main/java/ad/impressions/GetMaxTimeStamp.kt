/*
 * Wraps one nullable Long named MAX; a null value must be handled.
 */
package ad.impressions

data class GetMaxTimeStamp(
    val MAX: Long?
)

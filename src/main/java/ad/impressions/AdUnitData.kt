/*
 * Immutable record of an ad unit's request, load and load-failure counts at a timestamp.
 */
package ad.impressions

data class AdUnitData(
    val adUnitName: String,
    val midNightTimeStamp: Long,
    val requestCount: Long,
    val loadCount: Long,
    val loadFailCount: Long
)

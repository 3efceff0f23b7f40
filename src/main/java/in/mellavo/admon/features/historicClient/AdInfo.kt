/*
 * Serializable request counter, stored as the values of AdTypeDayRequest's map.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class AdInfo(
    var requestCount: Int = 0
)

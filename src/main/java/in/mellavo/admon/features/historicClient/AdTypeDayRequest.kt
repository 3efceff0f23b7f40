/*
 * Serializable mutable map from Int keys to AdInfo request counters.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class AdTypeDayRequest(
    val dayDataMap: MutableMap<Int, AdInfo>
)

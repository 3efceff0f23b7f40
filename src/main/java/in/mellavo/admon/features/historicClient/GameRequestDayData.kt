/*
 * Serializable per-day map from integer keys to AdInfo, mutable in place.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class GameRequestDayData(
    val dayDataMap: MutableMap<Int, AdInfo>
)

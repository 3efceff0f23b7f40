/*
 * Serializable per-day map from string keys to AdInfo, mutable in place.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class AdUnitDayData(
    val dayDataMap: MutableMap<String, AdInfo>
)

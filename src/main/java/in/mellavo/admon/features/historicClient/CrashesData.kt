/*
 * Serializable record pairing a day's timestamp with a mutable crash count.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class CrashesData(
    val midNightTimeStamp: Long,
    var crashesCount: Int
)

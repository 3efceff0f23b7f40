/*
 * Serializable record of one ad impression, where only clicks can change after construction.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class ImpressionData(
    val adType: Long,
    val gamePlacement: Long,
    val mediationSource : Long,
    val revenue: Double,
    val timeStamp: Long,
    var clicks: Long,
    val adUnitName : String
)

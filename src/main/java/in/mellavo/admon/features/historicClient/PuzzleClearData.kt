/*
 * Serializable record of one puzzle clear; only isInterstitialShown can change later.
 */
package `in`.mellavo.admon.features.historicClient

import kotlinx.serialization.Serializable

@Serializable
data class PuzzleClearData(
    val puzzleClearType: String,
    val puzzleClearTime: Long,
    var isInterstitialShown: Boolean,
)

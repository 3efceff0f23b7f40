package `in`.mellavo.admon.features.w2eLetterRevealV2

import kotlinx.serialization.Serializable

/**
 * The runtime values picked for this user's buckets. Property names are the JSON keys sent to the
 * game; minDiff and walletBalanceCap also gate the feature in W2eLetterRevealV2.
 */
@Serializable
data class W2eLetterRevealV2Runtimes(
    val featureFlag: Int,
    val initialUniformLetterCap: Int,
    val commonLetterJokerCap: Int,
    val initialUniformLetterUnlockProbability: Int,
    val ruLetterRarityBoosterCap: Int,
    val ruLetterRarityBoosterUnlockProbability: Int,
    val ruVowelRarityBoosterCap: Int,
    val ruVowelRarityBoosterUnlockProbability: Int,
    val ruUnlockLetterForPhoneticsCap: Int,
    val ruUnlockLetterForPhoneticsUnlockProbability: Int,
    val lpUnlockSpellerBoosterCap: Int,
    val lpUnlockSpellerUnlockProbability: Int,
    val minDiff: Int,
    val walletBalanceCap: Int,
)

/*
 * Parses the audio caching runtime string into settings for the current user. The string holds
 * "#"-separated variant blocks, each with seven ":"-separated fields whose values are
 * "_"-separated lists. The first block whose variant list contains the user's "admon_audio_psg"
 * experiment variant fills the fields, and the method returns true. Per-payer pairs take index 0
 * for payers and index 1 for non-payers. Until a block matches, the fields keep their defaults of
 * empty lists, -1 and 1.0.
 */
package `in`.mellavo.admon.audio.audioAdsCaching

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.util.MediationUtil

class AudioAdsCachingRuntime {
    private var eligibleVariants: List<Int> = emptyList()

    var eligibleAudioPlacements: List<String> = emptyList()
        private set

    var soundLimitForSkippable: List<Int> = emptyList()
        private set

    /**
     * AudioAdsCaching reads -1 as "tier off", so when no block matches, skippable caching stays
     * disabled.
     */
    private var skippableMinDiff: Int = -1
        private set

    private var rewardedInAudioMinDiff: Int = -1
        private set

    /**
     * Stays 1.0 unless a matching block sets it.
     */
    private var rewardedMultiplier: Double = 1.0
        private set

    private var soundLimitForRewardedAd: List<Int> = emptyList()
        private set

    val rewardedInSkippableMinDiffRuntime: Int
        get() = rewardedInAudioMinDiff
    val rewardedMultiplierRuntime: Double
        get() = rewardedMultiplier
    val skippableMinDiffRuntime: Int
        get() = skippableMinDiff
    val soundLimitForRewarded: List<Int>
        get() = soundLimitForRewardedAd

    /**
     * Returns true only when a block matches and parses fully. Blocks that are too short or for
     * other variants are skipped.
     */
    fun loadRuntimes(runtimeString: String): Boolean {
        println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: runtimeString = $runtimeString")
        if (!MediationUtil.isStringValid(runtimeString)) {
            println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: string not valid runtimeString = $runtimeString")
            return false
        }

        try {
            // Example: "a#b" yields the two blocks "a" and "b", checked in that order.
            val runtimeVariants = runtimeString.split("#")
            for (runtimeMediumVariants in runtimeVariants) {
                if (!MediationUtil.isStringValid(runtimeString)) {
                    continue
                }

                // runtime sturcture: EligibleVariants : eligibleAudioAds : skippableSoundLimit : skippableMinDay : rewardedInAudioMinDiff : rewardedMultiplier : rewardedSoundLimit
                val runtimeData: List<String> =
                    runtimeMediumVariants.split(":")
                println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: runtimeData = $runtimeData")
                // Fields after the seventh are ignored.
                if (runtimeData.size < 7) {
                    continue
                }

                // non-payers read the second value of each per-payer pair, payers the first
                val isNonPayingUser: Boolean = !AdmonMediation.instance.featureController.historicClient.userPayerStatus
                println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: payerStatus = " + AdmonMediation.instance.featureController.historicClient.userPayerStatus)

                // Overwritten for every block that reaches this line, so after a non-matching
                // block it holds that block's list. "1_2" gives [1, 2].
                eligibleVariants = mutableListOf(*runtimeData[0].split("_")
                    .map { it.toInt() }.toTypedArray())
                val userVariant = AdmonMediation.instance.admonConfig.getExperimentVariant("admon_audio_psg")
                if (!eligibleVariants.contains(userVariant)) {
                    continue
                }

                // Split on "_", so a placement name in this field cannot itself contain "_".
                eligibleAudioPlacements =
                    runtimeData[1].split("_")
                if (eligibleAudioPlacements.isEmpty()) {
                    return false
                }

                soundLimitForSkippable =
                    mutableListOf(*runtimeData[2].split("_")
                        .map { it.toInt() }.toTypedArray())
                val skippableDiffList: MutableList<Int> =
                    mutableListOf(*runtimeData[3].split("_")
                        .map { it.toInt() }.toTypedArray())
                // Example: "3_7" gives 3 for payers and 7 for non-payers. With a single value, a
                // non-payer hits an index error, which is caught below, and the whole load returns
                // false.
                skippableMinDiff = skippableDiffList[if (isNonPayingUser) 1 else 0]

                val rewardedAudioMinDiffList: MutableList<Int> =
                    mutableListOf(*runtimeData[4].split("_")
                        .map { it.toInt() }.toTypedArray())
                rewardedInAudioMinDiff =
                    rewardedAudioMinDiffList[if (isNonPayingUser) 1 else 0]
                val rewardedMultiplierDiffList: MutableList<Double> =
                    mutableListOf(*runtimeData[5].split("_")
                        .map { it.toDouble() }.toTypedArray())
                // Example: "1.0_1.5" gives 1.0 for payers and 1.5 for non-payers.
                rewardedMultiplier =
                    rewardedMultiplierDiffList[if (isNonPayingUser) 1 else 0]
                soundLimitForRewardedAd =
                    mutableListOf(*runtimeData[6].split("_")
                        .map { it.toInt() }.toTypedArray())

                println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: eligibleVariants = $eligibleVariants")
                println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: eligibleAudioPlacements = $eligibleAudioPlacements")
                println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: soundLimitForSkippable = $soundLimitForSkippable")
                println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: skippableMinDiff = $skippableMinDiff")
                println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: rewardedInSkippableMinDiff = $rewardedInAudioMinDiff")
                println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: rewardedMultiplier = $rewardedMultiplier")
                println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: soundLimitForRewardedAd = $soundLimitForRewardedAd")
                // The first matching block wins, and later blocks are never read.
                return true
            }
        } catch (e: java.lang.Exception) {
            println("mediation log: adsSdk: audioads: AudioAdsCachingRuntime: error in runtime loaded error = $e")
            AdmonMediation.instance.admonConfig.logException(e)
        }

        return false
    }
}

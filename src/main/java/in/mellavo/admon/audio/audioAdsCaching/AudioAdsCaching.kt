/*
 * Decides which audio ad placements are eligible for caching for the current user. initialize
 * reads a feature flag, builds an AudioAdsCachingRuntime from two remote runtime values and, only
 * if it loads, marks the feature started and runs updateAudioAdsEligibility. That method turns the
 * runtime's minimum-day values and the user's calendar day into two flags, which
 * filterEligibleAudioPlacements then uses to fill eligibleAudioAdUnits. getRewardedMultiplier and
 * the sound-limit getters dereference the runtime with !!, so they throw if called before
 * initialize has created it.
 */
package `in`.mellavo.admon.audio.audioAdsCaching

import `in`.mellavo.admon.AdmonMediation

object AudioAdsCaching {
    /**
     * Stays null when the feature flag is off, so the !! getters below throw in that case.
     */
    private var audioAdsCachingRuntime: AudioAdsCachingRuntime? = null

    /**
     * Set true only after a successful runtime load. disableAudioAdsCachingFeature clears it but
     * leaves the runtime and the eligible list as they are.
     */
    private var isFeatureStarted: Boolean = false

    private var skipableMinDiff: Boolean = false

    private var rewardedInSkippableMinDiff: Boolean = false

    private var eligibleAudioAdUnits: MutableList<String> = ArrayList()

    fun getIsFeatureEnabled(): Boolean = isFeatureStarted

    fun getEligibleAdUnits(): List<String> =
        eligibleAudioAdUnits

    fun getRewardedMultiplier(): Double =
        audioAdsCachingRuntime!!.rewardedMultiplierRuntime

    /**
     * Joins the two remote runtime values with "#", which is the separator loadRuntimes splits on,
     * so each value is tried as its own variant block.
     */
    val runtimeString: String
        get() = AdmonMediation.instance.admonConfig.getRuntime("admon_audio_caching_set1") + "#" + AdmonMediation.instance.admonConfig.getRuntime("admon_audio_caching_set2")

    val soundLimitForRewardedAds: List<Int>
        get() = audioAdsCachingRuntime!!.soundLimitForRewarded

    val soundLimitForSkippableAds: List<Int>
        get() = audioAdsCachingRuntime!!.soundLimitForSkippable

    fun disableAudioAdsCachingFeature() {
        isFeatureStarted = false
    }

    /**
     * Appends to eligibleAudioAdUnits and never clears it. The checks are substring matches, so a
     * name holding both markers is dropped. Example: skipableMinDiff false,
     * rewardedInSkippableMinDiff true, input ["RA1","SK1","SK2"] adds RA1 and SK1 only.
     */
    fun filterEligibleAudioPlacements(audioPlacements: List<String>) {
        var isSkippableAdded = false

        for (placementName: String in audioPlacements) {
            // Determine if the placement is rewarded or skippable
            val isRa = placementName.contains("RA")
            val isSk = placementName.contains("SK")

            // Ignore if both "RA" and "SK" are present
            if (isRa && isSk) {
                println("mediation log: adsSdk: audioads: AudioAdsCaching: invalid placement Name = $placementName")
                continue
            }

            // Add rewarded ad if config allows
            if (isRa && rewardedInSkippableMinDiff) {
                eligibleAudioAdUnits.add(placementName)
            }

            // Handle skippable ads
            if (isSk) {
                if (skipableMinDiff) {
                    // If skipableMinDiff is true, add all skippable placements
                    eligibleAudioAdUnits.add(placementName)
                } else if (!isSkippableAdded) {
                    // Otherwise, add only the first encountered skippable placement
                    eligibleAudioAdUnits.add(placementName)
                    isSkippableAdded = true
                }
            }
        }
    }

    fun initialize() {
        println("mediation log: adsSdk: audioads:  AudioAdsCaching: initialize")

        // A missing key gives null and is treated the same as false.
        val isAudioAdsEnabled = AdmonMediation.instance.admonConfig.featureFlags["admon_audio_ads_caching"] as Boolean?
        if (isAudioAdsEnabled == null || !isAudioAdsEnabled) {
            println("mediation log: adsSdk: audioads: AudioAdsCaching: audio ads feature flag is turned off")
            return
        }

        val runtimeString: String = this.runtimeString
        // The runtime is assigned before loading, so after a failed load it is non-null with its
        // defaults while isFeatureStarted stays false.
        audioAdsCachingRuntime = AudioAdsCachingRuntime()
        println("mediation log: adsSdk: audioads:  AudioAdsCaching: runtimeString = $runtimeString")

        if (!audioAdsCachingRuntime!!.loadRuntimes(runtimeString)) {
            println("mediation log: adsSdk: audioads: AudioAdsCaching: runtime are not loaded properly so returning")
            return
        }

        isFeatureStarted = true
        updateAudioAdsEligibility()
    }

    /**
     * Needs initialize to have created the runtime first. A minimum day of -1 turns that tier off.
     * Example: skippableMinDiffRuntime 3 and userDay 5 set skipableMinDiff true, so every
     * skippable placement becomes eligible rather than only the first.
     */
    fun updateAudioAdsEligibility() {
        val userDay: Int = AdmonMediation.instance.admonConfig.calenderDayForUser

        val skippableMinDiffRuntime: Int = audioAdsCachingRuntime!!.skippableMinDiffRuntime
        skipableMinDiff = skippableMinDiffRuntime != -1 && userDay >= skippableMinDiffRuntime
        val rewardedInSkippableMinDiffRuntime: Int = audioAdsCachingRuntime!!.rewardedInSkippableMinDiffRuntime
        rewardedInSkippableMinDiff = rewardedInSkippableMinDiffRuntime != -1 && userDay >= rewardedInSkippableMinDiffRuntime
        val ads: List<String> = audioAdsCachingRuntime!!.eligibleAudioPlacements
        filterEligibleAudioPlacements(ads)
        println("mediation log: adsSdk: audioads: AudioAdsCaching: userCalendarDay  = $userDay")
        println("mediation log: adsSdk: audioads: AudioAdsCaching: skipableMinDiff = $skipableMinDiff")
        println("mediation log: adsSdk: audioads: AudioAdsCaching: rewardedInSkippableMinDiff = $rewardedInSkippableMinDiff")
    }
}

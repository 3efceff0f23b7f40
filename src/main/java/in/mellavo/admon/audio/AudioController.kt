package `in`.mellavo.admon.audio

import `in`.mellavo.admon.AdmonMediation
import `in`.mellavo.admon.audio.audioAdsCaching.AudioAdsCaching
import `in`.mellavo.admon.audio.audioAdsCaching.AudioInfra
import `in`.mellavo.admon.model.adUnitModel.AdUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioController {
    var isInitialized = false
    fun forceCloseAd() {
        println("mediation log: adsSdk: audioads:  AudioController: ForceClosead")
        val instance = AdmonMediation.instance
        // Throws if the decision maker has not been set.
        instance.decisionMakerInstance!!.forceCloseAudioAd()
    }

    /**
     * This is a colon-separated list of every eligible unit, with no availability or sound check
     * applied.
     */
    val eligibleAdUnitNames: String
        get() = AudioAdsCaching.getEligibleAdUnits().joinToString(separator = ":")

    val sortedAdUnitNames: MutableList<String>
        /**
         * Returns the eligible ad units that have an audio ad available, sorted by CPM in descending order.
         *
         */
        get() {
            // A copy is made so that the removals and the sort below never change the list held by
            // AudioAdsCaching.
            val eligibleAdUnitNames: MutableList<String> = ArrayList<String>(
                AudioAdsCaching.getEligibleAdUnits()
            )
            println(
                "mediation log: adsSdk: audioads:  audioController: sortedAdUnitNames" +
                        " eligibleAdUnitNames = " + eligibleAdUnitNames
            )

            // Removes ad units that have no audio ad available.
            eligibleAdUnitNames.removeAll { adUnitName ->
                AdmonMediation.instance.decisionMakerInstance?.getIsAudioAdAvailable(
                    adUnitName
                ) != true
            }

            println(
                "mediation log: adsSdk: audioads:  audioController: sortedAdUnitNames" +
                        " eligibleAdUnitNames 2 = " + eligibleAdUnitNames
            )

            println(
                ("mediation log: adsSdk: audioads:  audioController: sortedAdUnitNames" +
                        " rewarded Multiplier = " + AudioAdsCaching.getRewardedMultiplier())

            )

            // Sorts ad units based on their CPM values, applying multipliers for rewarded ad units.
            if (eligibleAdUnitNames.size > 1) {
                // The sort is stable, so units with equal scores keep the order returned by
                // getEligibleAdUnits.
                eligibleAdUnitNames.sortByDescending { key: String ->
                    val adUnit: AdUnit? =
                        AdmonMediation.instance.decisionMakerInstance!!.getAdUnitForAdUnitName(
                            key
                        )

                    // Matching here ignores case, unlike the case-sensitive checks used for init,
                    // sound and memory. "RA" is tested first, so a name holding both tags ranks as
                    // rewarded. For example, an RA unit at cpm 2.0 with multiplier 1.5 scores 3.0
                    // and outranks an SK unit at 2.5. Names with neither tag score 0.0 and sink to
                    // the end.
                    return@sortByDescending if (key.contains("RA", ignoreCase = true))
                        // Throws if the decision maker has no ad unit for this name.
                        adUnit!!.cpm * AudioAdsCaching.getRewardedMultiplier()
                    else if (key.contains("SK", ignoreCase = true)) {
                        adUnit!!.cpm
                    } else {
                        0.0
                    }
                }
            }

            // Logs the final sorted list.
            println(
                "mediation log: adsSdk: audioads:  audioController: sortedAdUnitNames" +
                        " eligibleAdUnitNames 3 = " + eligibleAdUnitNames
            )

            // Returns the sorted eligibleAdUnitNames.
            return eligibleAdUnitNames
        }

    /**
     * Retrieves a sorted list of ad units based on their CPM values.
     *
     * @param adjustedCpm A boolean flag indicating whether to apply a CPM multiplier for ads with "RA" in their name.
     * @return A sorted list of ad units by their CPM values in descending order
     */
    fun getSortedAdUnitNamesWithCpm(adjustedCpm: Boolean): MutableList<String> {
        // Unlike sortedAdUnitNames, this does not drop units without an available audio ad. Names
        // with no ad unit, or with no decision maker at all, are skipped. The tag test uses the ad
        // unit's own name, case-sensitively. Each entry reads like "unit_RA:3.0".
        return AudioAdsCaching.getEligibleAdUnits()
            .mapNotNull { adName ->
                val adUnit =
                    AdmonMediation.instance.decisionMakerInstance?.getAdUnitForAdUnitName(adName)
                adUnit?.let {
                    val cpm =
                        if (adjustedCpm && it.name.contains("RA")) it.cpm * AudioAdsCaching.getRewardedMultiplier() else it.cpm
                    Pair(adName, cpm)
                }
            }
            .sortedByDescending { it.second }
            .map { "${it.first}:${it.second}" } // Format as "AdName:CPM"
            .toMutableList()
    }

    fun initialize() {
        if (isInitialized) {
            return
        }
        println(
            "mediation log: adsSdk: audioads:  audioController: controller initialize"
        )
        // The eligible list is read before the JSON ad units are loaded, and that snapshot is what
        // gets initialized.
        val eligibleAdUnitsToInitialize =
            AudioAdsCaching.getEligibleAdUnits()
        AudioInfra.loadJsonAdUnits()
        println(
            ("mediation log: adsSdk: audioads:  eligibleAdUnits to init = $eligibleAdUnitsToInitialize")

        )

        // The same value in seconds serves as the pause after each successful init and as the
        // memory polling interval.
        val timePerAdLoad = 15
        initializeAdUnits(eligibleAdUnitsToInitialize, timePerAdLoad)
        // This is set as soon as the background loop is launched, not when it finishes. A second
        // call returns early even while units are still initializing, and also after the
        // empty-list path disabled the feature.
        isInitialized = true
    }

    /**
     * Initializes a list of ad units asynchronously.
     *
     * @param adUnitsToInitialize The list of ad units to initialize.
     * @param timeToInitialize The time in seconds to wait after each successfully initialized ad unit.
     */
    fun initializeAdUnits(
        adUnitsToInitialize: List<String>,
        timeToInitialize: Int
    ) {
        println(
            "mediation log: adsSdk: audioads:  audioController: initializing adUnits"
        )

        // Check if there are any ad units to initialize
        if (adUnitsToInitialize.isEmpty()) {
            println("mediation log: adsSdk: audioads:  audioController: adUnitsToInitialize is empty")
            println("mediation log: adsSdk: audioads: ")
            // No eligible units turns the whole audio caching feature off instead of launching the
            // loop.
            AudioAdsCaching.disableAudioAdsCachingFeature()
        } else {
            println("mediation log: adsSdk: audioads:  audioController: starting adunit initialization")
            // Launch a coroutine for asynchronous processing
            val supervisorJob = SupervisorJob()
            // The scope is created per call and not stored, so nothing in this class can cancel
            // the loop. The supervisor job keeps a failing child from cancelling the scope.
            CoroutineScope(Dispatchers.Default + supervisorJob).launch {
                var i = 0
                for (adUnitName in adUnitsToInitialize) {
                    println("mediation log: adsSdk: audioads: audioController: Initializing adUnit: $adUnitName")
                    // The first unit starts at once. Every later unit first blocks until the
                    // memory threshold for its tag is met.
                    if (i != 0) {
                        println("mediation log: adsSdk: audioads: audioController: memory check")
                        waitForMinMemoryAvailable(timeToInitialize, adUnitName)
                    }
                    var initSuccess = false;
                    // These two checks are independent. A name holding both tags is initialized by
                    // both models, and the skippable result overwrites initSuccess. A name with
                    // neither tag stays false and gets no delay.
                    if (adUnitName.contains("RA")) {
                        println("mediation log: adsSdk: audioads: audioController: adUnit contains RA so going for rewarded model to init adunit")
                        initSuccess =
                            AdmonMediation.instance.decisionMakerInstance!!.audioAdRewardedModel.initAdUnit(
                                adUnitName,
                                timeToInitialize
                            )
                    }

                    // skippable ad init
                    if (adUnitName.contains("SK")) {
                        println("mediation log: adsSdk: audioads: audioController: adUnit contains SK so going for skippable model to init adunit")
                        initSuccess =
                            AdmonMediation.instance.decisionMakerInstance!!.audioAdSkippableModel.initAdUnit(
                                adUnitName,
                                timeToInitialize
                            )
                    }

                    println(("mediation log: adsSdk: audioads: audioController: initStatus = $initSuccess"))
                    if (initSuccess) {
                        // The pause follows only a successful init, so failed units move straight
                        // on. The seconds are converted to Long milliseconds, e.g. 15 becomes
                        // 15000 ms.
                        delay(timeToInitialize * 1000L)
                    }
                    i++
                }
            }
        }
    }

    val isAnyAdAvailable: Boolean
        /**
         * Checks if any audio ad is available for the current session.
         *
         *
         * This function retrieves a sorted list of eligible ad unit names. If the list is empty,
         * it returns false indicating no audio ad is available. Otherwise, it attempts to retrieve
         * the decision maker instance. If the instance is not found, it returns false. Finally, it
         * iterates through each ad unit name in the list and checks if its ad unit exists in the
         * decision maker instance and passes the sound check. If any such ad unit is found, it
         * returns true. Otherwise it returns false.
         *
         * @return True if any audio ad is available, false otherwise.
         */
        get() {
            // Obtain list of sorted eligible ad unit names.
            val eligibleAdUnitNames = sortedAdUnitNames
            // Check if any ad unit names are available.
            if (eligibleAdUnitNames.isEmpty()) return false
            // Retrieve the decision maker instance.
            val decisionMakerInstance =
                AdmonMediation.instance.decisionMakerInstance ?: return false
            // Iterate through each eligible ad unit name.
            for (adUnitName in eligibleAdUnitNames) {
                // Retrieve the corresponding ad unit object.
                val adUnit = decisionMakerInstance.getAdUnitForAdUnitName(adUnitName)
                // Check if the ad unit exists and passes the sound check.
                if (adUnit != null && isSoundCheckPassed(adUnit)) {
                    // Units are checked in descending score order, and the first one that has an
                    // ad unit and passes the sound check settles the answer.
                    return true
                }
            }
            // No available ad unit found.
            return false
        }

    /**
     * This method determines if the device volume is sufficient for ads by comparing current
     * volume with a threshold unique to each mediation source and ad format.
     *
     * @param adUnit The ad unit to check against.
     * @return True if the device volume is sufficient for the specified mediation source and format, false otherwise.
     */
    fun isSoundCheckPassed(adUnit: AdUnit): Boolean {
        // Obtain the current device volume.
        val deviceVolume = AdmonMediation.instance.admonConfig.deviceVolume
        // Determine the mediation source
        val source = adUnit.mediationSource
        // Get the name of the ad unit.
        val adName = adUnit.name
        // Log the extracted information for debugging purposes.
        println("mediation log: adsSdk: audioads: source = $source")
        println("mediation log: adsSdk: audioads: adName$adName")

        // Determine the sound limit required for the specific mediation source and ad format.
        val soundLimit: Int?
        when (source) {
            // Source 2 reads index 0 and source 7 reads index 1 of the limit lists. Each list
            // needs at least two entries for source 7, or this throws.
            2 -> {
                // Check if the ad name indicates a rewarded ad.
                soundLimit = if (adName.contains("RA")) {
                    // Retrieve the first sound limit for rewarded ads.
                    AudioAdsCaching.soundLimitForRewardedAds[0]
                    // Check if the ad name indicates a skippable ad.
                } else if (adName.contains("SK")) {
                    // Retrieve the first sound limit for skippable ads.
                    AudioAdsCaching.soundLimitForSkippableAds[0]
                    // Default case, set sound limit to null.
                } else null
            }
            7 -> {
                // Check if the ad name indicates a rewarded ad.
                soundLimit = if (adName.contains("RA")) {
                    // Retrieve the second sound limit for rewarded ads.
                    AudioAdsCaching.soundLimitForRewardedAds[1]
                    // Check if the ad name indicates a skippable ad.
                } else if (adName.contains("SK")) {
                    // Retrieve the second sound limit for skippable ads.
                    AudioAdsCaching.soundLimitForSkippableAds[1]
                    // Default case, set sound limit to null.
                } else null
            }
            // Default case, set sound limit to null for other sources.
            else -> {
                soundLimit = null
            }
        }
        // Log current device volume and the sound limit required.
        println("mediation log: adsSdk: audioads: device volume = " + deviceVolume)
        // The volume must strictly exceed the limit. With a limit of 5, volume 5 fails and 6
        // passes. Unknown sources and names without a tag give a null limit and always fail.
        println("mediation log: adsSdk: audioads: soundLimit required = " + soundLimit)
        // Return true if the device volume exceeds the sound limit, false otherwise.
        return soundLimit != null && deviceVolume > soundLimit
    }

    /**
     * Attempts to show an available ad from the sorted list of eligible ad units.
     *
     * @return True if an ad was successfully shown, false otherwise.
     */
    fun showAnyAdAvailable(): Boolean {
        // Retrieve a sorted list of eligible ad unit names.
        val eligibleAdUnitNames = sortedAdUnitNames
        // Check if any ad units are available.
        if (eligibleAdUnitNames.isEmpty()) {
            println("mediation log: adsSdk: audioads:  audioController: showAnyAdAvailable: no ad unit is available to show ad")
            // Returning early skips the decision maker entirely when nothing is available.
            // Otherwise it receives the names in score order.
            return false
        }
        // Attempt to show an ad from one of the available ad units.

        return AdmonMediation.instance.decisionMakerInstance!!.showAnyAdUnitAvailable(
            eligibleAdUnitNames.toTypedArray(),
            6
        )
    }

    /**
     * Waits until enough memory is available before initializing an ad unit.
     *
     * @param timeToInitialize The time in seconds to wait between memory checks.
     * @param adUnitName The name of the ad unit to check.
     */
    suspend fun waitForMinMemoryAvailable(
        timeToInitialize: Int,
        adUnitName: String
    ) {
        var currMemoryAvailable: Long

        // Waits until enough memory is available to proceed.
        while (true) {
            val availableMemoryInMB: Long = AdmonMediation
                .instance.admonConfig
                .availableMemory
            // Retrieves the current available memory in the device.
            currMemoryAvailable = availableMemoryInMB
            // Logs the current available memory for debugging purposes.
            println("mediation log: adsSdk: audioads: audioController: currMemoryAvailable  = $currMemoryAvailable")
            // Determines whether the available memory is sufficient for the ad unit.
            if (adUnitName.contains("RA")) {
                // Rewarded ad units have a minimum memory requirement of 1000.
                if (currMemoryAvailable >= 1000) {
                    println("mediation log: adsSdk: audioads: audioController: waitForMinMemoryAvailable adUnitContains RA and memeory >=1000 so returning")
                    return
                }
            } else if (adUnitName.contains("SK")) {
                // Skippable ad units have a minimum memory requirement of 500.
                if (currMemoryAvailable >= 500) {
                    println("mediation log: adsSdk: audioads: audioController: waitForMinMemoryAvailable adUnitContains SK and memeory >=500 so returning")
                    return
                }
            } else {
                // Names with neither tag have no memory requirement.
                return
            }
            // If the available memory is insufficient, wait for the specified delay.
            println(
                "mediation log: adsSdk: audioads: audioController: currMemoryAvailable  is not sufficient waiting for timeToInitialize = " + timeToInitialize
            )
            delay(timeToInitialize * 1000L)
        }
    }

    /**
     * This is a case-sensitive substring match, so any name containing adType anywhere is kept.
     */
    fun getEligibleAdUnitNamesOnAdType(adType: String): List<String> {
        return AudioAdsCaching.getEligibleAdUnits().filter { it.contains(adType) }
    }
}
